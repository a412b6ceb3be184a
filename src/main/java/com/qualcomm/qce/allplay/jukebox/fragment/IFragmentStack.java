package com.qualcomm.qce.allplay.jukebox.fragment;

/**
 * Lets a fragment decide whether its first add goes onto the back stack, and release references on
 * destruction.
 */
public interface IFragmentStack 
{
   /*
    * The method called whenever a fragment is added for the first time.
    * A fragment may use this method to tell the FragmentManager whether or
    * not to add the transaction to the back stack.
    */
   public boolean shouldAddedToBackStack();
   
   /*
    * Allows a fragment to enabled and disable adding itself to the back stack.
    */
   public void setAddToBackStack(boolean addToBackStack);
   
   /*
    * The method called whenever a fragment is destroyed.
    * A fragment may use this method to release any references to the classes.
    */
   public void release();
}
