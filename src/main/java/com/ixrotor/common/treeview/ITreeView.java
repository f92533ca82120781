package com.ixrotor.common.treeview;

import java.util.List;
import java.util.Map;

public interface ITreeView {

	List<SynTreeNode> getTreeNodes(Map a0);
}
