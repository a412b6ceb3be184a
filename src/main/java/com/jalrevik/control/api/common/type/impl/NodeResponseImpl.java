/*
 * Extends the inherited API response with the list of nodes returned and the paging details for
 * that list. Simple XML binds both to a "NodeResponse" element, skipping unknown elements.
 * hashCode, equals and toString each start from the inherited version and then add these two
 * fields.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Node;
import com.jalrevik.control.api.common.type.NodeResponse;
import com.jalrevik.control.api.common.type.PagingResponse;

import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Bound to a "NodeResponse" element; the nodes keep their own classes (folder, audio, photo, ...).
 */
@Root(strict=false, name="NodeResponse")
public class NodeResponseImpl extends APIResponseImpl implements NodeResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when the element is missing. setNodes stores the caller's list itself.
	 */
	@ElementList(required=false)
	private List<Node> nodes;

	@Element(required=false)
	private PagingResponse pagingResponse;

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.NodeResponse#getNodes()
	 */
	@Override
	public List<Node> getNodes() {
		return nodes;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.NodeResponse#setNodes(java.util.List)
	 */
	@Override
	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.NodeResponse#getPagingResponse()
	 */
	@Override
	public PagingResponse getPagingResponse() {
		return pagingResponse;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.NodeResponse#setPagingResponse(com.jalrevik.control.api.common.type.PagingResponse)
	 */
	@Override
	public void setPagingResponse(PagingResponse pagingResponse) {
		this.pagingResponse = pagingResponse;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("NodeResponseImpl [\n");
		sb.append(super.toString());
		sb.append("\npagingResponse: ").append(pagingResponse);
		sb.append("\nnodes: (");
		// A null list prints as empty parentheses. Otherwise each node goes on its own line, e.g.
		// two nodes give "nodes: (\n<first>\n<second>)\n]".
		if (nodes != null) {
			Iterator<Node> nodeIter = nodes.iterator();
			while (nodeIter.hasNext()) {
				sb.append('\n').append(nodeIter.next());
			}
		}
		sb.append(")\n]");
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((nodes == null) ? 0 : nodes.hashCode());
		result = prime * result + ((pagingResponse == null) ? 0 : pagingResponse.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The parent's equals decides first; only if it accepts obj are the type and the fields
		// here checked.
		if (!super.equals(obj))
			return false;
		// instanceof lets subclasses through, which are then compared on these two fields only.
		if (!(obj instanceof NodeResponseImpl))
			return false;
		NodeResponseImpl other = (NodeResponseImpl) obj;
		// List equality needs the same nodes in the same order, each compared with that node's own
		// equals.
		if (nodes == null) {
			if (other.nodes != null)
				return false;
		} else if (!nodes.equals(other.nodes))
			return false;
		if (pagingResponse == null) {
			if (other.pagingResponse != null)
				return false;
		} else if (!pagingResponse.equals(other.pagingResponse))
			return false;
		return true;
	}

}
