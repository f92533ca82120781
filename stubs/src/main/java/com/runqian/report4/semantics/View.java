package com.runqian.report4.semantics;

public class View {


}
