/*
 * Supplies the nodes for one tree request from the request's parameter map.
 */
package com.ixrotor.common.treeview;

import java.util.List;
import java.util.Map;

/**
 * 异步树的数据提供者：按请求参数返回当前展开层级的节点
 */
public interface ITreeView {

	List<SynTreeNode> getTreeNodes(Map paramMap);
}
