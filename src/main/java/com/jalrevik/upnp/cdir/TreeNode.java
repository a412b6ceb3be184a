/*
 * Holds the content directory as a tree of nodes, each wrapping one non-null DIDLObject and a
 * mutable list of child nodes. A node's id, parent id and title are read from its DIDLObject, so
 * they depend on how that object was built, not on where addChild placed the node. getNextId hands
 * out ids from one static counter shared by the whole class. getNodeById and getNodesByUpnpClass
 * both walk the tree depth-first from the node they start at, so a search from a subtree never
 * sees nodes outside it.
 */
package com.jalrevik.upnp.cdir;

import com.jalrevik.upnp.didl.DIDLObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tree node that contains a DIDLObject. The Tree structure holds all the data
 * of the content directory.
 * <p/>
 * Each node exposes the id of its parent (taken from its DIDLObject), so the
 * parent can be looked up without walking the tree from the root.
 */
public class TreeNode implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Static, so the count is shared by all nodes, and serialization neither saves nor restores
     * it.
     */
    private static int currentId = 1;//used to generate unique ids for this application
    private List<TreeNode> children;
    private DIDLObject didlObject;

    /**
     * A null DIDLObject is rejected here, so the getters below can dereference didlObject without
     * a null check.
     */
    public TreeNode(DIDLObject aDIDLObject) {
        if (aDIDLObject == null) {
            throw new IllegalArgumentException("Cannot create a treeNode with an empty DIDLObject");
        }
        children = new ArrayList<TreeNode>();
        didlObject = aDIDLObject;
    }

    /**
     * The post-increment returns the current value and then advances it, so the first call returns
     * "1", the next "2", and so on; the count is never reset.
     */
    public static String getNextId() {
        return Integer.toString(currentId++);
    }

    public String getTitle() {
        return didlObject.getTitle();
    }

    public String getId() {
        return didlObject.getId();
    }

    public String getParentId() {
        return didlObject.getParentId();
    }

    /**
     * Returns the live list, so changes a caller makes to it change this node's children.
     */
    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public DIDLObject getDidlObject() {
        return didlObject;
    }

    /**
     * No check for duplicates or for a matching parent id; a child's getParentId still comes from
     * its own DIDLObject.
     */
    public void addChild(TreeNode childTree) {
        children.add(childTree);
    }

    /**
     * Builds a new list on each call, in the same order as the child nodes.
     */
    public List<DIDLObject> getChildrenAsDIDLObjects() {
        List<DIDLObject> didlChildren = new ArrayList<DIDLObject>();
        for (TreeNode n : getChildren()) {
            didlChildren.add(n.getDidlObject());
        }
        return didlChildren;
    }

    /**
     * Pre-order output on a single line with no newline, for example "root [id: 0, parentId: -1]
     * -> Music [id: 1, parentId: 0] -> ".
     */
    public static void print(TreeNode tree) {
        if (tree != null) {
            System.out.print(tree.getTitle() + " [id: " + tree.getId()
                    + ", parentId: " + tree.getParentId() + "] -> ");
            for (TreeNode t : tree.getChildren()) {
                print(t);
            }
        }
    }

    public TreeNode getNodeById(String nodeId) {
        return getNodeById(this, nodeId);
    }

    /**
     * Pre-order depth-first search that returns the first node whose id equals nodeId, or null;
     * nodeId must not be null, because equals is called on it.
     */
    public static TreeNode getNodeById(TreeNode startNode, String nodeId) {
        TreeNode returnNode = null;

        if (nodeId.equals(startNode.getId())) {
            returnNode = startNode;
        } else {
            for (TreeNode t : startNode.getChildren()) {
                returnNode = getNodeById(t, nodeId);
                if (returnNode != null) {
                    break;
                }
            }
        }
        return returnNode;
    }

    public List<DIDLObject> getNodesByUpnpClass(String upnpClass) {
        // Pattern.quote makes dots and other regex characters match literally, and
        // CASE_INSENSITIVE ignores case.
        return getNodesByUpnpClass(this, new ArrayList<DIDLObject>(), Pattern.compile(Pattern.quote(upnpClass), Pattern.CASE_INSENSITIVE));
    }

    public static List<DIDLObject> getNodesByUpnpClass(TreeNode startNode, List<DIDLObject> matchingNodes, Pattern searchPattern) {
        // find() accepts a match anywhere in the class string: "object.item" matches
        // "object.item.audioItem.musicTrack" but not "object.container". Matches are added in
        // pre-order to the one list passed down.
        Matcher matcher = searchPattern.matcher(startNode.getDidlObject().getUpnpClass());
        if (matcher.find()) {
            matchingNodes.add(startNode.getDidlObject());
        }
        for (TreeNode t : startNode.getChildren()) {
            getNodesByUpnpClass(t, matchingNodes, searchPattern);
        }
        return matchingNodes;
    }

    @Override
    public String toString() {
        return "[id: " + getId() + ", parentId: " + getParentId()
                + ", title: " + getTitle() + ", upnp_class: "
                + getDidlObject().getUpnpClass() + ", children: "
                + getChildren().size() + "]";
    }

    public static void main(String[] args) {
    }
}
