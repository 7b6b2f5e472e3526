/*
 * Vertical fast-scroll widget beside a RecyclerView, made of a bubble, a line and a lettered
 * handle. The views follow list scrolling and can be dragged to jump the list. A setUpWith call
 * stores the section titles and registers ScrollListener. Scroll events move the views and show
 * the first letter of a title, and touches map the finger's Y to an adapter position. HideRunnable
 * is posted 500 ms after the last scroll or touch and animates the handle away; handleVisible and
 * currentAnimator are the state these paths share.
 */
package com.seltavik.cg.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

import model.CategoryItem;
import model.CategoryItem2;

public class FastScroller extends LinearLayout {
    /**
     * Set in onSizeChanged, so it is 0 until the first layout.
     */
    private int viewHeight;
    private RecyclerView recyclerView;

    private View handleView;
    private View bubbleView;
    private View lineView;

    /**
     * Holds only the hide animation. It is reset to null when that animation ends or is cancelled,
     * so onTouchEvent knows whether there is one to cancel.
     */
    private AnimatorSet currentAnimator = null;
    private boolean scrollable = true;
    /**
     * Set true by either show method and false by the hide task. While true, onTouchEvent accepts
     * a drag at any x.
     */
    private boolean handleVisible = false;

    private ArrayList sectionTitles;

    /**
     * Argument order is min, max, value. If max is below min the result is max: clamp(0, -20, 5)
     * gives -20.
     */
    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Single instances, so removeCallbacks can cancel a hide posted earlier.
     */
    private final FastScroller.HideRunnable hideTask = new FastScroller.HideRunnable();
    private final FastScroller.ScrollListener scrollListener = new FastScroller.ScrollListener();
    /**
     * Scales and fades the handle from 1 to 0 over 100 ms around its bottom-right corner. Both end
     * and cancel hide all three views, so a drag that cancels the animation still leaves them
     * invisible for showHandle to bring back.
     */
    private void animateHide() {
        this.currentAnimator = new AnimatorSet();
        this.handleView.setPivotX((float)this.handleView.getWidth());
        this.handleView.setPivotY((float)this.handleView.getHeight());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(handleView, "scaleX", new float[]{1.0F, 0.0F}).setDuration(100L);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(handleView, "scaleY", new float[]{1.0F, 0.0F}).setDuration(100L);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(handleView, "alpha", new float[]{1.0F, 0.0F}).setDuration(100L);
        this.currentAnimator.playTogether(scaleX, scaleY, alpha);
        this.currentAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                FastScroller.this.handleView.setVisibility(INVISIBLE);
                FastScroller.this.bubbleView.setVisibility(INVISIBLE);
                FastScroller.this.lineView.setVisibility(INVISIBLE);
                FastScroller.this.currentAnimator = null;
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                FastScroller.this.handleView.setVisibility(INVISIBLE);
                FastScroller.this.bubbleView.setVisibility(INVISIBLE);
                FastScroller.this.lineView.setVisibility(INVISIBLE);
                FastScroller.this.currentAnimator = null;
            }
        });
        this.currentAnimator.start();
    }

    private void init(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setClipChildren(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fastscroller, this);
        this.bubbleView = this.findViewById(R.id.fastscroller_bubble);
        this.handleView = this.findViewById(R.id.fastscroller_handle);
        this.lineView = this.findViewById(R.id.fastscroller_line);
    }

    /**
     * The bubble and line appear while the handle stays INVISIBLE. The scale-up still runs on the
     * hidden handle, so its scale and alpha are back at 1 when it is later shown.
     */
    private void showBubbleAndLine() {
        AnimatorSet animatorSet = new AnimatorSet();
        handleView.setPivotX(handleView.getWidth());
        handleView.setPivotY(handleView.getHeight());
        handleView.setVisibility(INVISIBLE);
        this.bubbleView.setVisibility(VISIBLE);
        this.lineView.setVisibility(VISIBLE);
        Animator scaleX = ObjectAnimator.ofFloat(handleView, "scaleX", new float[]{0.0F, 1.0F}).setDuration(100L);
        Animator scaleY = ObjectAnimator.ofFloat(handleView, "scaleY", new float[]{0.0F, 1.0F}).setDuration(100L);
        Animator alpha = ObjectAnimator.ofFloat(handleView, "alpha", new float[]{0.0F, 1.0F}).setDuration(100L);
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.start();
        handleVisible = true;
    }

    /**
     * Same animation as showBubbleAndLine, but the handle is made visible too.
     */
    private void showHandle() {
        AnimatorSet animatorSet = new AnimatorSet();
        handleView.setPivotX(handleView.getWidth());
        handleView.setPivotY(handleView.getHeight());
        handleView.setVisibility(VISIBLE);
        this.bubbleView.setVisibility(VISIBLE);
        this.lineView.setVisibility(VISIBLE);
        Animator scaleX = ObjectAnimator.ofFloat(handleView, "scaleX", new float[]{0.0F, 1.0F}).setDuration(100L);
        Animator scaleY = ObjectAnimator.ofFloat(handleView, "scaleY", new float[]{0.0F, 1.0F}).setDuration(100L);
        Animator alpha = ObjectAnimator.ofFloat(handleView, "alpha", new float[]{0.0F, 1.0F}).setDuration(100L);
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.start();
        handleVisible = true;
    }

    /**
     * Every element must be a CategoryItem2, or the cast throws. The names are kept in list order
     * and indexed by adapter position in onScrolled.
     */
    public void setUpWithTitles(RecyclerView recyclerView, ArrayList titles) {
        this.recyclerView = recyclerView;

        sectionTitles = new ArrayList();
        for (int i = 0; i < titles.size(); i++) {
            sectionTitles.add(((CategoryItem2) titles.get(i)).getName());
        }

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Same as setUpWithTitles, but every element must be a CategoryItem.
     */
    public void setUpWithSections(RecyclerView recyclerView, ArrayList sectionItems, boolean isTravelNotePam) {
        this.recyclerView = recyclerView;

        sectionTitles = new ArrayList();
        for (int i = 0; i < sectionItems.size(); i++) {
            sectionTitles.add(((CategoryItem) sectionItems.get(i)).getName());
        }

        recyclerView.addOnScrollListener(scrollListener);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        public ScrollListener() {
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {

            // Removing the pending hide before reposting it delays the hide until 500 ms after the
            // latest scroll event.
            FastScroller.this.getHandler().removeCallbacks(FastScroller.this.hideTask);
            if (FastScroller.this.handleView.getVisibility() == INVISIBLE) {
                FastScroller.this.showBubbleAndLine();
            }
            FastScroller.this.getHandler().postDelayed(FastScroller.this.hideTask, 500L);
            // lastVisibleItem is one past the last visible child: a first position of 40 with 10
            // children gives 50.
            View firstListChild = recyclerView.getChildAt(0);
            int firstVisibleItem = recyclerView.getChildAdapterPosition(firstListChild);

            int p = recyclerView.getChildCount();
            int lastVisibleItem = firstVisibleItem + p;
            final int totalItemCount = recyclerView.getAdapter().getItemCount();

            // With 4 or fewer children on screen the letter comes from the first visible item,
            // otherwise from lastVisibleItem.
            scrollable = firstVisibleItem > lastVisibleItem || p <= 4 ? false : true;

            // pos snaps to the last index only when lastVisibleItem equals totalItemCount-1. For
            // first 40, last 50 and total 100, pos stays 40.
            int pos = firstVisibleItem;
            if (firstVisibleItem == 0)
                pos = 0;
            else if (lastVisibleItem == totalItemCount-1){
                pos = totalItemCount-1;
            }
            if (sectionTitles != null && sectionTitles.size() > 0)
            {
                if (scrollable) {
                    // Steps lastVisibleItem down to the last title index: with 45 titles, 50
                    // becomes 44.
                    while (lastVisibleItem >= sectionTitles.size()) {
                        lastVisibleItem--;
                    }
                    // An empty title makes charAt(0) throw StringIndexOutOfBoundsException, a
                    // subclass of the exception caught here.
                    try {
                        ((TextView) FastScroller.this.handleView).setText("" + ((String) sectionTitles.get(lastVisibleItem)).charAt(0));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        ((TextView) FastScroller.this.handleView).setText(""+((String) sectionTitles.get(firstVisibleItem)).charAt(0));
                    }
                    catch (IndexOutOfBoundsException e) {e.printStackTrace();
                }}

            }

            // For pos 40 of 100 items the progress is 0.4, so setPosition gets 400 when viewHeight
            // is 1000.
            float progress = (float)pos / (float)totalItemCount;
            FastScroller.this.setPosition(progress * (float)FastScroller.this.viewHeight);
        }
    }

    /**
     * Converts the pixel position back to a fraction and places each view within its free travel.
     * With viewHeight 1000, position 400 and a 100 px bubble, the bubble goes to 900 * 0.4 = 360.
     */
    private void setPosition(float position) {
        float progress = position / (float)this.viewHeight;
        int bubbleHeight = this.bubbleView.getHeight();
        this.bubbleView.setY((float)this.clamp(0, this.viewHeight - bubbleHeight, (int)((float)(this.viewHeight - bubbleHeight) * progress)));
        int handleHeight = this.handleView.getHeight();
        this.handleView.setY((float)this.clamp(0, this.viewHeight - handleHeight, (int)((float)(this.viewHeight - handleHeight) * progress)));
    }

    /**
     * A bubble at the top maps to 0, and a bubble whose bottom is within 5 px of viewHeight maps
     * to 1. Otherwise the proportion is y / viewHeight: y 250, height 1000 and 80 items give
     * position 20, and a proportion of 1 gives 80, clamped to 79.
     */
    private void setRecyclerViewPosition(float y) {
        if(this.recyclerView != null) {
            int itemCount = this.recyclerView.getAdapter().getItemCount();
            float proportion=0;
            if(this.bubbleView.getY()==0)
                proportion = 0.0F;
            else if(bubbleView.getY() + bubbleView.getHeight() >= viewHeight - 5)
                proportion=1;
            else
                proportion= y / (float)this.viewHeight;

            int targetPos = this.clamp(0, itemCount - 1, (int)(proportion * (float)itemCount));
            this.recyclerView.scrollToPosition(targetPos);
        }

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
    }

    /**
     * Accepts DOWN or MOVE when handleVisible is true, or when x lies strictly between 75 and 100.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && handleVisible
                || ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && ( event.getX() > 75f  && event.getX() < 100f))) {
            // The bubble is moved first because setRecyclerViewPosition reads the bubble's new Y
            // to pick the proportion.
            this.setPosition(event.getY());
            System.out.println(""+event.getX());
            if(this.currentAnimator != null) {
                // Cancelling the hide makes its listener set the views invisible and clear
                // currentAnimator, and showHandle below then makes them visible again.
                this.currentAnimator.cancel();
            }

            FastScroller.this.getHandler().removeCallbacks(FastScroller.this.hideTask);
            if (FastScroller.this.handleView.getVisibility() == INVISIBLE) {
                FastScroller.this.showHandle();
            }
            FastScroller.this.setRecyclerViewPosition(event.getY());
            return true;
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger schedules the hide 500 ms later.
            FastScroller.this.getHandler().postDelayed(FastScroller.this.hideTask, 500L);
            return true;
        } else {
            // Any other action also schedules the hide, and the event is handed to LinearLayout.
            FastScroller.this.getHandler().postDelayed(FastScroller.this.hideTask, 500L);
            return super.onTouchEvent(event);
        }
    }

    private class HideRunnable implements Runnable {
        private HideRunnable() {
        }

        public void run() {
            // Clearing the flag first stops touches outside the 75 to 100 x band from being taken
            // as drags while the handle fades.
            handleVisible = false;
            FastScroller.this.animateHide();
        }
    }
}
