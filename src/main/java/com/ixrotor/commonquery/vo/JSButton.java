/*
 * Declares a JSComponent subtype that adds no members of its own.
 */
package com.ixrotor.commonquery.vo;

public class JSButton extends JSComponent{
}
