/*
 * A Category that also holds a search request of one chosen AbsSearchRequest subtype, which can be
 * read or replaced.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public abstract class AbsSearchCategory<T extends AbsSearchRequest> extends Category {

  private static final long serialVersionUID = -939918522360821733L;

  
  protected T mRequest;

  public AbsSearchCategory(String uniqueId, Category parent, String templateTitle, String templateImage, 
          T request) {
    super(uniqueId, templateTitle, templateImage);
    this.mRequest = request;
  }
  

  public T getRequest() {
    return mRequest;
  }

  public void setRequest(T request) {
    this.mRequest = request;
  }
  
  /**
   * True only when the inherited view string equals "library"; a null view gives false.
   */
  public boolean isSearchButton() {
    return this.mView != null && this.mView.equals("library");
  }
}
