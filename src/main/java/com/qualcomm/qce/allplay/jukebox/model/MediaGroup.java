/*
 * Search category for one value of one field, holding the field name, value, title and item count.
 * buildCategory sets the request's group-by and sort-by, then rewrites its query so it also
 * matches this group's field="value" condition. escapeDoubleQuotes keeps the value intact inside
 * that quoted condition.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import java.util.List;

public class MediaGroup extends AbsSearchCategory<AbsSearchRequest> {
    private static final String TAG = "MediaGroup";
    
    /**
     * Defines the serial version UID for this class.
     */
    private static final long serialVersionUID = -3208188190927558253L;
    
    /**
     * Fixed at construction; mField and mValue form the condition that buildGroupContentQ puts
     * into the query.
     */
    private final String mField, mValue, mTitle;
    private final int    mCount;
    private IContentAction mContentAction;
    
    public MediaGroup(String gfield, String gvalue, String gtitle, int gcount, 
            AbsSearchRequest requst) {
        super(null, null, gtitle, null, requst);
        mField = gfield;
        mValue = gvalue;
        mTitle = gtitle;
        mCount = gcount;
    }
    
    /**
     * Replaces the inherited mCategories with the given list reference; the list is not copied.
     */
    public void setSubGroups(List<ContentListItem> array) {
        mCategories = array;
    }
    
    public void setContentAction(IContentAction contentAction) {
        mContentAction = contentAction;
    }
    
    @Override
    public String getTitle() {
        return this.mTitle;
    }
    
    /**
     * Returns the rewritten query and stores it on mRequest. When q is null or no rewrite applies,
     * it returns null and leaves mRequest's query alone.
     */
    private String buildGroupContentQ(String q) {
        String result = null;
        if (q!=null) {
            StringBuffer groupContentQ = null;
            
            String condition = this.mField + "=\"";
            int conditionIndex = q.indexOf(condition);
            if (conditionIndex != -1 ) {
                // Replace the existing value of this field's condition with our value.
                int left = conditionIndex + condition.length();
                // right is a length, not an index: it runs from just after the opening quote to
                // the next quote followed by a parenthesis. Example: field artist, q
                // (artist="Old") and value X give (artist="X").
                int right = q.indexOf("\")", left)-left;
                
                // With no closing quote and parenthesis, indexOf gives -1 and right goes negative,
                // so no rewrite happens.
                if (right >= 0) {
                    groupContentQ = new StringBuffer(q);
                    condition = escapeDoubleQuotes(this.mValue);
                    groupContentQ.replace(left, left+right, condition);
                }
                
            }
            else if (q.contains("{q}")) {
                // A query containing {q} keeps only its text before the first space, wrapped in
                // parentheses, plus the condition. Example: {q} x gives ({q}) (field="value").
                // With no space, nothing is built.
                int first = q.indexOf(' ');
                if (first!=-1) {
                    String q1 = "("+q.substring(0, first)+")";
                    groupContentQ = new StringBuffer(q1+" ("+this.mField+"=\""+escapeDoubleQuotes(this.mValue)+"\")");
                }
            }
            else {
                // Any other query is wrapped whole and joined to the condition; q a, field genre
                // and value Rock give (a) (genre="Rock").
                groupContentQ = new StringBuffer("("+q+") ("+this.mField+"=\""+escapeDoubleQuotes(this.mValue)+"\")");
            }

            if (groupContentQ!=null) {
                this.mRequest.setQ(groupContentQ.toString());
                result = groupContentQ.toString();
            }
        }
        
        return result;
    }

    /**
     * Doubles each backslash, then puts a backslash before each double quote, so a"b\c becomes
     * a\"b\\c. Backslashes go first, or the ones added for quotes would be doubled too. src must
     * not be null.
     */
    private String escapeDoubleQuotes(String src) {
        String tempOut = src.replaceAll("\\\\","\\\\\\\\");
        String small_quote = tempOut;
        tempOut = small_quote.replaceAll("\"","\\\\\"");
        return tempOut;
    }
    /**
     * A null q leaves the query as it was, though group-by and sort-by are still set.
     */
    public void buildCategory(MediaGroup parentGroup, String sortBy, String q) {
        String groupBy = null;
        // Only a virtualPath group keeps grouping its request by virtualPath; any other field sets
        // group-by to null.
        if ((this.mField!=null)&&(this.mField.equals("virtualPath"))) {
            groupBy = "virtualPath";
        }
        this.mRequest.setGroupBy(groupBy);
        this.mRequest.setSortBy(sortBy);
        buildGroupContentQ(q);
    }
}
