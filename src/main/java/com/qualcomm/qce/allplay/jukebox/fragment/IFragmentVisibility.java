package com.qualcomm.qce.allplay.jukebox.fragment;

/**
 * Callbacks for a fragment being covered by or uncovered from a dialog, another activity or any
 * other overlay.
 */
public interface IFragmentVisibility
{
   /*
    * The method called whenever a fragment becomes visible.
    * A fragment may use this method to do whatever it needs when it
    * becomes visible again, after being occluded by a dialog or
    * another activity or anything placed in front of it.
    */
   public void onShow();

   /*
    * The method called whenever a fragment becomes hidden.
    * A fragment may use this method to do whatever it needs when it
    * becomes hidden behind a dialog or another activity or any thing
    * else that is placed in front of the calling fragment.
    */
   public void onHide();
}
