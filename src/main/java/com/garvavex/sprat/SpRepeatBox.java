/*
 * Shows a scrolling list of rows, built as a TableLayout inside a ScrollView. Each row owns two
 * RelativeLayouts, an active one and an inactive one, and only one of them sits in the row's
 * TableRow at a time. Styling for each kind is kept in itemProperties and must be set for the
 * active and inactive kinds before newRow runs. Rows are built by calling newRow and then
 * addChildItem for their children, and grouping headers can sit between rows. Touching a row, or
 * calling setActiveRow, swaps the previous active row back to its inactive layout and the chosen
 * row to its active one, with table changes posted through runUiOperation.
 */
package com.garvavex.sprat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import io.smartface.haberbesiktas.R;

import java.util.ArrayList;
import java.util.List;

public class SpRepeatBox extends ScrollView implements AndroidUI.WithAnimatable, AndroidUI.WithGeometry, AndroidUI.WithGesture,View.OnTouchListener{

	private boolean bgTransparent;
	/**
	 * The layouts of the row most recently created by newRow. addChildItem fills these, so
	 * children added after a later newRow land in that later row.
	 */
	private RelativeLayout currentRowActiveLayout;
	private RelativeLayout currentRowInactiveLayout;
	/**
	 * The inactive layout that shows the active style while a finger is down on it. It is reset on
	 * lift or on scroll.
	 */
	private RelativeLayout currentTouchedInactiveLayout;
	private SpratAndroidActivity spratAndroid;

	/**
	 * Indexed by the row number stored in each TableRow's RPBX_ROWNUM tag. Both lists grow
	 * together in newRow, so index i in one matches index i in the other.
	 */
	private List<RelativeLayout> activeRows;
	private List<RelativeLayout> inactiveRows;
	private float pixelEdge;
	/**
	 * Indexed by the ITEM_ constants below. An entry stays null until setItemProperties or
	 * setItemHeight fills it.
	 */
	private ItemProperties[] itemProperties;
	/**
	 * Once any grouping header has been added, rows of a group not yet in the table are not placed
	 * at all (see newRow).
	 */
	private boolean headerExist;
	/**
	 * Handle passed back with every native event fired from onTouch.
	 */
	public long jniRef;
	private TableLayout table;
	private static final int ITEM_ACTIVE=0;
	private static final int ITEM_INACTIVE=1;
	private static final int ITEM_HEADER=2;
	private static final int ITEM_GROUPINGHEADER=3;
	private static final int ITEM_PULL_DOWN=4;
	private static final int ITEM_PULL_UP=5;

	private class ItemProperties
	{
		boolean defined;
		int rowHeight;
		int backgroundColor;
		int borderColor;
		int borderWidth;
		BitmapDrawable backgroundImg;
		String backgroundImgPath;
		int drawPosition;
		boolean backgroundImgCreated;
		int drawMode;
	}

	/**
	 * Gestures are accepted and ignored, and pinch always reports disabled whatever
	 * setPinchEnabled is given.
	 */
	@Override
	public void addGesture__N(String gestureId, String type,
			String direction, int requiredTouches, int requiredTaps) {}
	@Override
	public void removeGesture__N(String gestureId) {}
	@Override
	public boolean isPinchEnabled() {
		return false;
	}
	
	@Override
	public void setPinchEnabled(boolean value) {}
	
	public SpRepeatBox(SpratAndroidActivity spratAndroid)
	{
		super(spratAndroid);
		this.spratAndroid = spratAndroid;

		table = new TableLayout(spratAndroid);
		TableLayout.LayoutParams tableparam = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		table.setLayoutParams(tableparam);
		addView(table);
		
		activeRows= new ArrayList<RelativeLayout>();
		inactiveRows= new ArrayList<RelativeLayout>();
		headerExist=false;
		// One slot per ITEM_ constant, 0 through 5.
		itemProperties = new ItemProperties[6];
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			setStateListAnimator(null);
		}
	}

	public void setPixelEdge(float pixelEdge) {
		this.pixelEdge = pixelEdge;
	}

	public void setBgTransparent(boolean bgTransparent) {
		this.bgTransparent = bgTransparent;
	}

	/**
	 * Replaces all styling of one kind and drops any cached background drawable, so the next
	 * newRow loads the image from imagePath again. item must be 0 to 5.
	 */
	public void setItemProperties(final int item, final int rowHeight,
			final int backgroundColor, final int borderColor, final int borderWidth, int drawPosition,
			int drawMode, String imagePath) {
		if(itemProperties[item]==null)
		{
			itemProperties[item] = new ItemProperties();
		}
		itemProperties[item].rowHeight=rowHeight;
		itemProperties[item].backgroundColor=backgroundColor;
		itemProperties[item].borderColor=borderColor;
		itemProperties[item].borderWidth=borderWidth;
		itemProperties[item].drawPosition=drawPosition;
		itemProperties[item].drawMode=drawMode;
		itemProperties[item].backgroundImgPath=imagePath;
		itemProperties[item].backgroundImg=null;
		itemProperties[item].backgroundImgCreated=false;
	}

	@Override
	protected void onScrollChanged( int l, int t, int oldl, int oldt ){
		super.onScrollChanged(l, t, oldl, oldt);
		if(currentTouchedInactiveLayout!=null)
		{
			setItemBackground(currentTouchedInactiveLayout, ITEM_INACTIVE);
			currentTouchedInactiveLayout = null;
		}
	}

	/**
	 * Changes only the height and keeps any cached background image. Rows already created keep
	 * their old height.
	 */
	public void setItemHeight(final int item, final int heigth) {
		if(itemProperties[item]==null)
		{
			itemProperties[item] = new ItemProperties();
		}
		itemProperties[item].rowHeight=heigth;
	}

	private void setItemBackground(View view, int item)
	{
		if(itemProperties[item]!=null)	 
			AndroidUI.setBackground(view, itemProperties[item].backgroundColor, itemProperties[item].borderColor, bgTransparent, 
					1,pixelEdge,itemProperties[item].borderWidth,(int)pixelEdge,(int)pixelEdge);
	}

	/**
	 * This is posted, so the clearing happens only when the UI operation runs. After that, row
	 * numbers start again from 0.
	 */
	public void removeAllRow(){
		SpratAndroidActivity.runUiOperation(new Runnable() {
			public void run() {
				activeRows.clear();
				inactiveRows.clear();
				table.removeAllViews();
				headerExist=false;
			}
		});
	}

	/**
	 * Returns the table child index of the active row, which counts headers, rather than its row
	 * number, and returns -1 when no row is active. Headers are skipped before the active tag is
	 * read because headers carry no RPBX_ISACTIVE tag. Unlike the other table methods, this runs
	 * on the calling thread and is not posted.
	 */
	public int getActiveRow()
	{
		for(int i=0 ; i<table.getChildCount() ; i++)
		{
			TableRow childRow = (TableRow)table.getChildAt(i);
			boolean isHeader = (Boolean) childRow.getTag(R.id.RPBX_GROUPHEADER);
			if(!isHeader)
			{
				boolean isActive=(Boolean) childRow.getTag(R.id.RPBX_ISACTIVE);
				if(isActive)
				{
					return i;
				}
			}
		}
		return -1;
	}

	private void clearActiveRow()
	{
		SpratAndroidActivity.runUiOperation(new Runnable() {
			public void run() {
				for(int i=0 ; i<table.getChildCount() ; i++)
				{
					TableRow childRow = (TableRow)table.getChildAt(i);
					boolean isHeader = (Boolean) childRow.getTag(R.id.RPBX_GROUPHEADER);
					if(!isHeader)
					{
						boolean isActive=(Boolean)childRow.getTag(R.id.RPBX_ISACTIVE);
						int row_id = (Integer) childRow.getTag(R.id.RPBX_ROWNUM);
						if(isActive)
						{
							childRow.removeAllViews();
							RelativeLayout rl = inactiveRows.get(row_id);
							if(rl.getParent()!=null)
								((ViewGroup) rl.getParent()).removeView(rl);
							childRow.addView(rl,0);
							childRow.setTag(R.id.RPBX_ISACTIVE,false);
						}
					}
				}
			}
		});
	}

	public void setActiveRow(final int rowIndex)
	{
		final int activeIndex=getActiveRow();
		final int activeRowNum = activeIndex==-1 ? -1 : (Integer) table.getChildAt(activeIndex).getTag(R.id.RPBX_ROWNUM);
		if(rowIndex!=activeRowNum && rowIndex<table.getChildCount() && rowIndex >=0)
		{
			clearActiveRow();
			SpratAndroidActivity.runUiOperation(new Runnable() {
				public void run() {

					// Maps the row number to a table child index, since headers shift positions.
					// Example: a header followed by rows 0 and 1 puts row 1 at child index 2.
					int childIndex=-1;
					for(int i=0 ; i<table.getChildCount() ; i++)
					{
						TableRow row = (TableRow)table.getChildAt(i);
						boolean isHeader = (Boolean) row.getTag(R.id.RPBX_GROUPHEADER);
						if(!isHeader)
						{
							int rowid = (Integer) row.getTag(R.id.RPBX_ROWNUM);
							if(rowid==rowIndex)
							{
								childIndex=i;
								break;
							}
						}
					}

					if(childIndex!=-1)
					{
						TableRow row = (TableRow)table.getChildAt(childIndex);
						row.removeAllViews();
						RelativeLayout activeRelativeLayout = activeRows.get(rowIndex);
						if(activeRelativeLayout.getParent()!=null)
							  ((ViewGroup) activeRelativeLayout.getParent()).removeView(activeRelativeLayout);
						row.addView(activeRelativeLayout);
						row.setTag(R.id.RPBX_ISACTIVE,true);
						table.invalidate();
						// Every row above counts at inactive height and every header above at its
						// laid-out height. Example: three inactive rows above, inactive 40, active
						// 60 gives a bottom of 180 and a top of 120. Scroll down just enough to
						// show the bottom, otherwise scroll up to the top.
						int scrollHeight = itemProperties[ITEM_ACTIVE].rowHeight;
						for(int i=0 ; i<childIndex ; i++)
						{
							View above = table.getChildAt(i);
							boolean aboveIsHeader = (Boolean) above.getTag(R.id.RPBX_GROUPHEADER);
							scrollHeight += aboveIsHeader ? above.getHeight() : itemProperties[ITEM_INACTIVE].rowHeight;
						}
						if(scrollHeight > getScrollY()+getHeight())
						{
							SpRepeatBox.this.scrollTo( getScrollX(), scrollHeight - getHeight());
						}
						// Moves back from the active row's bottom to its top.
						scrollHeight -= itemProperties[ITEM_ACTIVE].rowHeight;
						if(scrollHeight < getScrollY())
						{
							SpRepeatBox.this.scrollTo( getScrollX(), scrollHeight); 
						}
					}
				}
			});
		}
	}

	public void newGroupingHeader(final int groupId, int groupingStyle , final String groupHeader)
	{
		SpratAndroidActivity.runUiOperation(new Runnable() {

			@Override
			public void run() {
				headerExist=true;
				TableRow header = new TableRow(spratAndroid);
				header.setTag(R.id.RPBX_GROUPHEADER,true);
				header.setTag(R.id.RPBX_GROUPID,groupId);
				TextView t = new TextView(spratAndroid);
				if(groupHeader==null)
				{
					t.setText("");
				}
				else
				{
					t.setText(groupHeader);
				}
				setItemBackground(t, ITEM_INACTIVE);
				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						getLayoutParams().width, LayoutParams.WRAP_CONTENT );
				// After the first child, a negative top margin equal to the border width makes
				// this border overlap the one above, so adjacent borders draw once.
				if(table.getChildCount()>0)
				{
					lp.topMargin = -itemProperties[ITEM_INACTIVE].borderWidth;
				}
				t.setLayoutParams(lp);
				header.addView(t);
				table.addView(header);
			}
		});

	}

	public void newRow(final int groupId)
	{
		SpratAndroidActivity.runUiOperation(new Runnable() {

			public void run() {
				currentRowActiveLayout= new RelativeLayout(spratAndroid);
				// Pressing the inactive layout shows the active style until onTouch,
				// onScrollChanged or a later swap resets it.
				currentRowInactiveLayout = new RelativeLayout(spratAndroid)
				{

					@Override
					public boolean onTouchEvent(MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							currentTouchedInactiveLayout=this;
							setItemBackground(this, ITEM_ACTIVE);
						}
						return super.onTouchEvent(event);
					}
				};

				// The ITEM_ACTIVE and ITEM_INACTIVE entries are read below without a null check,
				// so setItemProperties or setItemHeight must already have filled both.
				setItemBackground(currentRowActiveLayout,ITEM_ACTIVE);
				setItemBackground(currentRowInactiveLayout,ITEM_INACTIVE);

				// active background image
				if (itemProperties[ITEM_ACTIVE].backgroundImgCreated == false) {
					itemProperties[ITEM_ACTIVE].backgroundImgCreated = true;
					itemProperties[ITEM_ACTIVE].backgroundImg = null;
					if (itemProperties[ITEM_ACTIVE].backgroundImgPath != null) {
						Bitmap bitmap = spratAndroid.getBitmap(itemProperties[ITEM_ACTIVE].backgroundImgPath);
						itemProperties[ITEM_ACTIVE].backgroundImg = AndroidUI.createDrawable(
								spratAndroid.getResources(), 1f,itemProperties[ITEM_ACTIVE].drawMode,
								itemProperties[ITEM_ACTIVE].drawPosition, bitmap);
					}
				}

				if (itemProperties[ITEM_ACTIVE].backgroundImg != null) {
					currentRowActiveLayout.setBackgroundDrawable(itemProperties[ITEM_ACTIVE].backgroundImg);
				}

				// inactive background image
				if (itemProperties[ITEM_INACTIVE].backgroundImgCreated == false) {
					itemProperties[ITEM_INACTIVE].backgroundImgCreated = true;
					itemProperties[ITEM_INACTIVE].backgroundImg = null;
					if (itemProperties[ITEM_INACTIVE].backgroundImgPath != null) {
						Bitmap bitmap = spratAndroid.getBitmap(itemProperties[ITEM_INACTIVE].backgroundImgPath);
						itemProperties[ITEM_INACTIVE].backgroundImg = AndroidUI.createDrawable(
								spratAndroid.getResources(), 1f,itemProperties[ITEM_INACTIVE].drawMode,
								itemProperties[ITEM_INACTIVE].drawPosition, bitmap);
					}
				}

				if (itemProperties[ITEM_INACTIVE].backgroundImg != null) {
					currentRowInactiveLayout.setBackgroundDrawable(itemProperties[ITEM_INACTIVE].backgroundImg);
				}


				// Both layouts are stored even when no TableRow is created below, which keeps list
				// indices equal to the row numbers already handed out.
				activeRows.add(currentRowActiveLayout);
				inactiveRows.add(currentRowInactiveLayout);
				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						getLayoutParams().width, itemProperties[ITEM_INACTIVE].rowHeight);
				if(table.getChildCount()>0)
				{
					lp.topMargin = -itemProperties[ITEM_INACTIVE].borderWidth;
				}
				currentRowInactiveLayout.setLayoutParams(lp);

				TableRow.LayoutParams lpactive = new TableRow.LayoutParams(
						getLayoutParams().width, itemProperties[ITEM_ACTIVE].rowHeight);
				currentRowActiveLayout.setLayoutParams(lpactive);
				if(table.getChildCount()>0)
				{
					lpactive.topMargin = -itemProperties[ITEM_ACTIVE].borderWidth;
				}

				// find the insert position right after the last row of this group
				boolean find=false;
				// MIN_VALUE marks that no position has been found yet. Example: with children of
				// group ids 1, 1, 2, groupId 1 gives position 2. groupId 2 is found at index 2 and
				// the loop reaches the end, so the position becomes 3.
				int sizeBeforeGroup=Integer.MIN_VALUE;
				for(int i=0 ; i<table.getChildCount() ; i++)
				{
					TableRow row = (TableRow)table.getChildAt(i);
					int rowId = (Integer) row.getTag(R.id.RPBX_GROUPID);
					if(rowId==groupId)
					{
						find=true;
					}
					else if(find && rowId!=groupId)
					{
						sizeBeforeGroup=i;
						break;
					}
				}
				if(find && sizeBeforeGroup==Integer.MIN_VALUE)
				{
					sizeBeforeGroup=table.getChildCount();
				}

				// A group not yet present is appended only while no header exists. If a header
				// exists, the row gets no TableRow and never appears.
				if(find==false && !headerExist)
				{
					sizeBeforeGroup=table.getChildCount();
				}

				if(sizeBeforeGroup!=Integer.MIN_VALUE)
				{

					TableRow row = new TableRow(spratAndroid);
					// The row number is the index of the layouts just added to both lists.
					row.setTag(R.id.RPBX_ROWNUM, new Integer(inactiveRows.size()-1));
					row.setTag(R.id.RPBX_ISACTIVE,false);
					row.setTag(R.id.RPBX_GROUPID,groupId);
					row.setTag(R.id.RPBX_GROUPHEADER,false);

					row.addView(currentRowInactiveLayout);
					table.addView(row,sizeBeforeGroup);
					// Touches on the row go to onTouch, which makes this row active on lift.
					row.setOnTouchListener(SpRepeatBox.this);
				}
			}
		});
	}


	/**
	 * On lift over a non-header row, the press highlight is reset, the current active row is
	 * cleared and this row becomes active. Every event is consumed by returning true.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			TableRow row =(TableRow)v;
			boolean isHeader = (Boolean) row.getTag(R.id.RPBX_GROUPHEADER);
			if(!isHeader)
			{
				if(currentTouchedInactiveLayout!=null)
				{
					setItemBackground(currentTouchedInactiveLayout, ITEM_INACTIVE);
					currentTouchedInactiveLayout=null;
				}

				// Read before the posted clear runs, so it holds the child index of the previous
				// active row, or -1.
				int beforerow = getActiveRow();

				clearActiveRow();

				// The clear above is posted, so the swap is posted after it.
				SpratAndroidActivity.runUiOperation(new Runnable() {
					public void run() {
						int row_id = (Integer) row.getTag(R.id.RPBX_ROWNUM);
						row.removeAllViews();
						RelativeLayout activeRelativeLayout = activeRows.get(row_id);
						if(activeRelativeLayout.getParent()!=null)
							((ViewGroup) activeRelativeLayout.getParent()).removeView(activeRelativeLayout);
						row.addView(activeRelativeLayout);

						row.setTag(R.id.RPBX_ISACTIVE,true);

						table.invalidate();

						int afterrow =getActiveRow();
						// ON_PRESS and ON_TOUCH fire on every lift. Event 14 fires between them
						// only when the active child index has changed.
						spratAndroid.fireNativeEvent(EventID.ON_PRESS, jniRef);
						if (beforerow != afterrow) {
							spratAndroid.fireNativeEvent(14, jniRef);
						}
						spratAndroid.fireNativeEvent(EventID.ON_TOUCH, jniRef);
					}
				});
			}
		}
		return true;
	}

	public void addChildItem(final View item,final boolean isActive)
	{
		SpratAndroidActivity.runUiOperation(new Runnable() {
			public void run() {
				// Text views are told they sit inside the repeat box before they are added.
				if(item instanceof SpTextView)
				{ 
					((SpTextView) item).setIsInRepeatBox__N(true);
				}
				// isActive picks which of the latest row's two layouts receives the child.
				if(isActive)
				{
					currentRowActiveLayout.addView(item);
				}
				else
				{
					currentRowInactiveLayout.addView(item);
				}
			}
		});
	}

	/**
	 * Geometry, visibility, elevation and animation are delegated to AndroidUI, with this view as
	 * the target.
	 */
	@Override
	public void setPosition__N(int left,int top, int width, int height, int right, int bottom) {
		AndroidUI.setPosition(this, left, top, width, height, right, bottom);
	}
	@Override
	public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop) {
		AndroidUI.setVisible(this, visible, enabled, showOnTop);
	}

	@Override
	public void setElevation__N(float elevation) {
		AndroidUI.setElevation(this, elevation);
	}
	@Override
	public void animate__N(long uiObject, String property, String endValue, int ease, int duration, long eventJniRef) {
		AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
	}

	@Override
	public void revealAnimate__N(long uiObject, String property, int revealCenterX, int revealCenterY,int from,int to,long eventJniRef) {
		AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, from, to, eventJniRef);
	}
}
