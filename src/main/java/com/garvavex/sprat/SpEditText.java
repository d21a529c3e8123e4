/*
 * An Android text field that the native side drives through the methods ending in __N; most
 * setters post their work to the UI thread through the activity. A TextWatcher checks each edit
 * against uppercase, character-constraint, number and mask rules, moves the caret, sends the
 * resulting text to native code through notifyNativeText, and fires native events through the
 * collector handles that enableEvent__N stores. On focus it shows the keyboard and lays a
 * full-size AbsoluteLayout over the page, so a touch outside the field hides the keyboard and ends
 * editing. A clear button sits in its own container over the field's right edge and widens the
 * right padding while it shows. The settingText, settingBehaviour and settingForeground flags keep
 * programmatic updates from being reported as user changes.
 */
package com.garvavex.sprat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garvavex.sprat.arabicfonts.ArabicUtilities;
import com.garvavex.sprat.ui.AutoFontSizeEditText;

import io.smartface.haberbesiktas.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented interfaces define the native-facing setters; each __N override below either
 * handles the call itself or passes it to the shared AndroidUI helpers.
 */
public class SpEditText extends AutoFontSizeEditText implements AndroidUI.WithEvents, AndroidUI.WithTextString, AndroidUI.WithAnimatable, AndroidUI.WithBackground, AndroidUI.WithForeground,
		AndroidUI.WithGeometry, AndroidUI.WithEffects, AndroidUI.WithInputBehaviour, AndroidUI.WithGesture {

	/**
	 * Used as the state key for the focused background in setBackground, so the active drawable
	 * shows while the field has focus.
	 */
	private final static int STATE_FOCUSED = android.R.attr.state_focused;
	/**
	 * Native event collector handles set by enableEvent__N; zero means the event is not enabled,
	 * and each fire site checks this first.
	 */
	private long onReturnKeyJni;
	private long exitJni;
	private long editEnterJni;
	private long editChangeJni;
    private long editKeyDownJni;
	/**
	 * Takes focus when this field gives it up after an outside touch or an editor action, so the
	 * field does not simply pass focus to its next sibling.
	 */
	private LinearLayout defaultRequestUi;

	/**
	 * Right padding saved before the clear button widened it; restored when the button is hidden.
	 */
	private int cached_padding_right;

	/**
	 * Set by setBehaviour__N and read by validateContents; a zero or negative value switches that
	 * check off.
	 */
	private int lengthRangeMin;
	private int valueRangeMax;
	private int valueRangeMin;
	/**
	 * Stays -1 until setBehaviour__N runs, so the TYPE_NUMBER and TYPE_CURRENCY filter in the
	 * watcher does not apply before then.
	 */
	private int inputType = -1;
	/**
	 * constraintType 1 keeps only these characters in newly inserted text, and 2 removes them
	 * anywhere; both are cleared when a mask is set.
	 */
	private String constraintCharacters;
	private int constraintType;
	/**
	 * A non-null mask sends the watcher down the caret-repositioning branch instead of the plain
	 * change-reporting branch.
	 */
	private String mask;
	private int maskType;
	/**
	 * Cleared by the first setTextValue__N; until then, edits are not reported to native code as
	 * text.
	 */
	private boolean firstLoad = true;
	private boolean upperCaseEnabled;
	/**
	 * Guard flags that make fireNativeChangeEvent return early while a behaviour, text or
	 * foreground update is running.
	 */
	private boolean settingBehaviour;
	private boolean settingText;
	private boolean settingForeground;
	/**
	 * onTouchEvent ignores touches unless both flags are true.
	 */
	private boolean parentTouchEnable;
	private boolean touchEnable;
	/**
	 * True while the right padding holds the clear button's extra width, so the widening is
	 * applied only once.
	 */
	private boolean clearButtonPaddingApplied;
	private boolean clearButtonEnabled;
	/**
	 * IME action chosen by setReturnKeyType__N; setForeground__N reapplies it.
	 */
	private int returnKey;
	private ImageButton clearButton;
	private AndroidUI.EventNativeBridge jniEvents;

	/**
	 * Compared with inputType and maskType, which both take the _type argument of setBehaviour__N.
	 */
	final int TYPE_CURRENCY = 0;
	final int TYPE_DATETIME = 1;
	final int TYPE_GENERIC = 2;
	final int TYPE_PASSWORD = 3;
	final int TYPE_PHONENUMBER = 4;
	final int TYPE_NUMBER = 5;
	final int TYPE_NUMERIC_PASSWORD = 6;

	SpratAndroidActivity spratAndroid;
    
    /**
     * Full-size overlay added on focus gain; non-null means an overlay is already in place.
     */
    AbsoluteLayout surfaceListener;
    /**
     * When true, no overlay is attached on focus, so outside touches do not end editing.
     */
    public boolean parentIsSliderDrawer;
    /**
     * Static, so every instance shares one size, computed the first time it is needed as the clear
     * drawable's minimum width plus a quarter of it; a 40 px drawable gives a gap of 10 and a
     * width of 50.
     */
    public static int clearButtonWidth;
    public static int clearButtonWidthGap;
    /**
     * Passed back to notifyNativeText so native code can tell which object the text belongs to.
     */
    private long nativeObjectRef;

    public void setIsPassword__N (final boolean passwrod){
    	// Stored at once so onAttachedToWindow can reapply the mask if the view is attached later.
    	this.isPassword = passwrod;
    	spratAndroid.runOnUiThread(new Runnable() {

    		public void run() {
    			if(passwrod) {
    			    setTransformationMethod(PasswordTransformationMethod.getInstance());
    			}
    			else
    				setTransformationMethod(null);
    		}
    	});
    	
    }

	/**
	 * Maps the native keyboard code to an InputType; any unknown code gives plain text, and codes
	 * 9 and 23 both give decimal numbers. The code is kept so setForeground__N can apply it again.
	 */
	public void setInputType__N (final int input) {
		this.KeyboradInputType = input;
		spratAndroid.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switch (input) {

				case 1:
					setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				case 4:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_URI);
					break;
				case 5:
					setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case 6:
					setInputType(InputType.TYPE_CLASS_PHONE);
					break;

				case 8:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;
				case 9:
					setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					break;
				case 11:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
					break;
				case 12:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					break;
				case 13:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
					break;
				case 14:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					break;
				case 15:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
					break;
				case 16:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
					break;
				case 17:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					break;
				case 18:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
					break;
				case 19:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
					break;
				case 20:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
					break;
				case 21:
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
					break;
				case 22:
					setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_SIGNED);
					break;
				case 23:
					setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					break;
				
				case 24:
					setInputType(InputType.TYPE_CLASS_DATETIME);
					break;

				case 25:
					setInputType(InputType.TYPE_CLASS_DATETIME
							| InputType.TYPE_DATETIME_VARIATION_DATE);
					break;
				case 26:
					setInputType(InputType.TYPE_CLASS_DATETIME
							| InputType.TYPE_DATETIME_VARIATION_TIME);
					break;
		
				default:
					setInputType(InputType.TYPE_CLASS_TEXT);
				
				}
			}
		});
	}

	/**
	 * Set when setFocus__N runs while the field is not shown; updateFocusStatus retries the
	 * request.
	 */
	private boolean focus_requested;
	private int KeyboradInputType;
	boolean isPassword;

	public void setNativeObjectRef__N(long nativeObjectRef) {
		this.nativeObjectRef = nativeObjectRef;
	}

	/**
	 * Static buffer shared by all instances; it is only filled and read inside the touch callback.
	 */
	private static int[] locationOnWindow = new int[2];
	/**
	 * Overlay touch handler: a touch outside the field's rectangle hides the keyboard, moves focus
	 * away, removes the overlay and fires event 75. It returns false, so this listener does not
	 * consume the touch.
	 */
	OnTouchListener surfaceViewonTouchListener = new OnTouchListener() {

    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		if(surfaceListener!=null) {
    			surfaceListener.invalidate();
    			int ex = (int) event.getRawX(); 
    			int ey = (int) event.getRawY(); 
    			getLocationInWindow(locationOnWindow);
    			// Example: a field at (100, 200) sized 300x50 treats a touch at (150, 220) as
    			// inside and does nothing, while a touch at (50, 220) ends editing.
    			if (!(ex>= locationOnWindow[0] && ey>=locationOnWindow[1] && ex<=locationOnWindow[0]+getWidth() && ey<=locationOnWindow[1]+getHeight())) {
    			    
        			InputMethodManager imm = (InputMethodManager) spratAndroid.getSystemService(Context.INPUT_METHOD_SERVICE);  
        			IBinder wtoken = getWindowToken();
            		imm.hideSoftInputFromWindow (wtoken, 0);
            		clearFocus();
            		if(defaultRequestUi!=null) {
            			defaultRequestUi.requestFocus();
            		}
                    if (surfaceListener.getParent()!=null) {
                        ((ViewGroup)surfaceListener.getParent()).removeView(surfaceListener);
                    }
                    
                    // Cleared so the next focus gain builds a new overlay.
                    surfaceListener = null;   
                    if(exitJni!=0)
        				spratAndroid.fireNativeEvent(75, exitJni);
    			}
    		}
    		return false;
    	}
    };
    
	/**
	 * Sets up the focus, text and key listeners that carry this field's behaviour; the activity
	 * must be the SpratAndroidActivity that owns the view.
	 */
	public SpEditText(SpratAndroidActivity context, AttributeSet attrs) {
		
		super(context, attrs);
		spratAndroid = context;
		
		// Each field gets a fresh id from the activity rather than one from the layout attributes.
		setId(spratAndroid.getNewViewId());
		parentIsSliderDrawer = false;
		
		clearFocus();
    	focus_requested = false;
		// On gaining focus, shows the keyboard, puts the caret at the end and fires event 44; on
		// losing it, hides the keyboard and sets the caret from the gravity.
		setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							showKeyboard__N();
							SpEditText.this.setSelection(SpEditText.this
									.getEditableText().length());
							if (editEnterJni != 0)
								spratAndroid.fireNativeEvent(44, editEnterJni);

						} else {
							closeKeyboard__N();
							SpEditText.this
									.setSelection(getSelectionForGravity(getGravity()));
						}
						
						// An overlay is built only when none exists, so repeated focus gains do
						// not stack overlays.
						if(hasFocus && surfaceListener==null) {
					        InputMethodManager imm = (InputMethodManager) spratAndroid.getSystemService(Context.INPUT_METHOD_SERVICE);
					        imm.showSoftInput(SpEditText.this, 0);
	                    	surfaceListener = new AbsoluteLayout(spratAndroid);
	                        AbsoluteLayout.LayoutParams l = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0); 
	                        surfaceListener.setLayoutParams(l); 
	                        if(!parentIsSliderDrawer) {
	    						// The overlay is added to the nearest SpPage ancestor, and the
	    						// cast requires that page to be an AbsoluteLayout.
	    						ViewParent v1 = getRootParent(SpEditText.this);
	    						if(v1!=null)
	    							((AbsoluteLayout)v1).addView(surfaceListener); 
	                        	surfaceListener.setOnTouchListener(surfaceViewonTouchListener);
	                        }
						}
					}
				});
	    
	    // beforeTextChanged records the edit (start, count replaced, after inserted) and the
	    // caret; afterTextChanged runs the filters and native reporting using that record.
	    TextWatcher t = new TextWatcher() {
			boolean updateClearButton;
			private boolean insideChanges;
			boolean fireableChange;
			int selectionIndex;
			String textBeforeChange=null;
			int start;
			int count;
			int after;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(count==0)
					fireableChange = false;
				else
					fireableChange = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				textBeforeChange = s.toString();
				this.start = start;
				this.count = count;
				this.after = after;
				// True when the text was empty before this edit, so the clear button is refreshed
				// on the first typed character.
				updateClearButton = (s.length()==0  );
				// Caret before the edit, used below to place the caret after filtering.
				selectionIndex = SpEditText.this.getSelectionEnd();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text set through setTextValue__N skips all filtering and reporting here.
				if(settingText)
					return;
				

				// When any lowercase letter is found, the whole text is replaced by its uppercase
				// form and this pass stops; setText runs the watcher again, and that pass finds no
				// lowercase and goes on. Example: "abC" becomes "ABC".
				if(upperCaseEnabled) {
					String tmp = s.toString();
					boolean willChange = false;
					for(int i = 0; i<s.length(); i++) {
						char c = s.charAt(i);
						if(Character.isLowerCase(c)) {
							willChange = true;
							tmp = tmp.toUpperCase();
							break;
						}
							
					}
					if(willChange) {
						SpEditText.this.setText(tmp);
						return;
					}
				}
				
				// Removes every listed character; i steps back after each delete so the character
				// that shifts into place is checked too. Example: list "xy" turns "axyb" into
				// "ab".
				if(s.length()>0&&constraintType==2 && constraintCharacters.length()>0) {
					for(int i = 0; i<s.length(); i++) {
						 if( constraintCharacters.indexOf(s.charAt(i))!=-1) {
							 s.delete(i, i+1);
							 i = i-1;
						 }
					}
				}
				
				// Only the inserted range [start, start + after) is checked against the allowed
				// list.
				if(s.length()>0&&constraintType==1 && constraintCharacters.length()>0) {
					
					// A multi-character insert is filtered on a copy and written back with
					// setText, which runs the watcher again. Example: allowed "0123456789",
					// pasting "1a2" into an empty field leaves "12".
					if(after>1) {
						Editable edtcp = Editable.Factory.getInstance().newEditable(s.toString());
						int i = start;
						for(int count = start; count < start+after; count++ ) {
							if( constraintCharacters.indexOf(edtcp.charAt(i))==-1) {
								 edtcp.delete(i, i+1);
								 i = i-1;
							}
							i++ ;
						}
						
						final CharSequence cs  = edtcp.toString();
						if(!s.toString().contentEquals(cs)) 
							SpEditText.this.setText(cs);
						
					}else {
					
						 for(int i = start; i < start+after; i++) {
							 if( constraintCharacters.indexOf(s.charAt(i))==-1) {
								 s.delete(i, i+1);
								 i = i-1;
							 }
						 }
					}
				}
				
	            // The old caret moves by the net change in length and is kept within [0, length].
	            // Example: caret 5, two characters replaced by one, gives 4.
	            int newSelectionIndex = selectionIndex+(after-count);
	            if (newSelectionIndex<0)
	                newSelectionIndex = 0;
	            if (newSelectionIndex>s.length())
	                newSelectionIndex = s.length();
	            SpEditText.this.setSelection (newSelectionIndex);
				
				// An unfocused field places its caret from the gravity instead.
				if(!hasFocus()) {
		             newSelectionIndex = getSelectionForGravity(getGravity());
		             SpEditText.this.setSelection(newSelectionIndex);
				}

				
				// Flag is reset before the call so the refresh runs once for this edit.
				if(updateClearButton) {
					updateClearButton = false;
					updateClearButton();
				}
				
				
				// Set while the mask branch runs, so deletes made inside it, which re-enter this
				// method, skip the mask logic.
				if(insideChanges)
					return;
				if(mask==null) {
					if(settingText)
						return;
					
					boolean changed = false;
					
					// Before the first setTextValue__N, changed stays false, so nothing is
					// reported.
					if(!firstLoad) {
						
						// A number or currency text may hold digits, '.', '/', ',' and one leading
						// '-'; anything else clears the whole field. Example: "-12,5" is kept and
						// reported, while "12a" is cleared.
						switch (inputType) {
							case TYPE_NUMBER:
							case TYPE_CURRENCY: {
							
								String str = s.toString();
								boolean isNumber = true;
								for(int i = 0;i<str.length();i++){
									char c = str.charAt(i); 
									if(c=='-' && i==0)
									    continue;
									if( !(c>='0'&&c<='9') && c!='.' &&  c!='/' && c!=',' ) {
										isNumber = false;
										break;
									}
								}
								if(isNumber)
									changed = true;
								else{
									s.clear();
									changed = false;
								}
							}
								break;
								
							default:
							{
								// Other types report only when the text differs from the text
								// before the edit.
								if(textBeforeChange==null||s ==null)
									changed = true;
								else if( !(textBeforeChange.contentEquals(s.toString())))
									changed = true;
								else
									changed = false;
							}
							break;
						}

						if(changed) 
							try {
								notifyTextToNativeSide(nativeObjectRef, s.toString());
							}catch(Exception err){
								
							}
					}
					
					
					// fireNativeChangeEvent sends the text again and fires event 14 unless a guard
					// flag is set.
					if(changed) {
						fireNativeChangeEvent();
					}
					
				}else {
					insideChanges = true;
					int nextCursorIndexFromLeft = -1;
					int nextCursorIndexFromRight = -1;
					if(mask!=null) {
						// Single-character insert: the first digit after the insertion point is
						// dropped when the text has grown longer than the mask, and the caret goes
						// to that point. With no digit after it, the caret is placed by counting
						// from the end.
						if(count==0 && after ==1) {
							for(int i = start+1;i<s.length();i++) {
								char c = s.charAt(i);
								if(Character.isDigit(c)) {
									if(s.length()>mask.length())
										s.delete(i, i+1);
									nextCursorIndexFromLeft = i;
									break;
								}
							}
							
							if(nextCursorIndexFromLeft==-1)
								nextCursorIndexFromRight = 0;
							
						}else if(count==1 && after==0) {
							if(maskType==TYPE_CURRENCY) {
								int total = 0;
								
								for(int i = s.length()-1;i>=start;i--) {
									char c = s.charAt(i);
									if(Character.isDigit(c)) 
										total++;
								}
								nextCursorIndexFromRight = total; 
							}
							else if(maskType==TYPE_PHONENUMBER) {
								// Phone masks delete digits backwards while the mask also has a
								// digit at that position, then put the caret after the first digit
								// whose mask position is not a digit.
								for(int i = start;i>0;i--) {
									char c = s.charAt(i-1);
									char cc = mask.charAt(i-1);
									if(Character.isDigit(c) && Character.isDigit(cc)) {
										s.delete(i-1, i);
										continue;
									}
									else if(Character.isDigit(c)) {
										
										nextCursorIndexFromLeft = i;
										break;
									}
								}
								
							} else {
								// Other masks put the caret right after the nearest digit left of
								// the deleted position.
								for(int i = start;i>0;i--) {
									char c = s.charAt(i-1);
									if(Character.isDigit(c)) {
										
										nextCursorIndexFromLeft = i;
										break;
									}
								}
							}
						}
					}
					
					// Copies of the recorded edit, since nested watcher calls caused by
					// setSelection or deletes can overwrite the fields.
					int oldCount = count;
					int oldAfter = after;
					int start = this.start;
					// Native code gets the text only after the first setTextValue__N, but the
					// change event below fires either way.
					if(!firstLoad)
						notifyTextToNativeSide(nativeObjectRef, s.toString());
					
					fireNativeChangeEvent();
					if(nextCursorIndexFromLeft!=-1) {
						SpEditText.this.setSelection(nextCursorIndexFromLeft);
					}else if(nextCursorIndexFromRight!=-1){
						// Walks from the end, counting digits, until the count equals the target.
						// Example: currency "1,234" with a target of 2 stops at index 2, and a
						// delete puts the caret at 3, leaving "34" to its right. With a target of
						// 0 it goes after the last digit.
						int total = 0;
						int i = 0;
						Editable ee = SpEditText.this.getText();
						int newSelection = 0;
						for(i = ee.length()-1;i>=0;i--) {
							char c = ee.charAt(i);
							if(total==nextCursorIndexFromRight) {
								
								// Deletes, and the zero-count case, search left for a digit and
								// put the caret after it; failing that, before the first digit.
								if(oldCount>oldAfter || total==0 ) {
									
									boolean digit_found = false;
									for(int j = i;j>=0;j--) {
										char cc = ee.charAt(j);
										if(Character.isDigit(cc)) {
											newSelection = j +1;
											digit_found  = true;
											break;
										}
									}
									if(!digit_found)
									for(int j = 0;j<ee.length();j++) {
										char cc = ee.charAt(j);
										if(Character.isDigit(cc)) {
											newSelection = j;
											break;
										}
									}
								}
								else 
									
									for(int j = i;j<ee.length();j++) {
										// Inserts put the caret at the next digit at or right of
										// the stop point.
										char cc = ee.charAt(j);
										if(Character.isDigit(cc)) {
											newSelection = j;
											break;
										}
									}
								break;
							}else {
								if(Character.isDigit(c)) {
									total ++ ;
								}
							}
						}
						
						
						SpEditText.this.setSelection(newSelection);
						
					}
					insideChanges =false;
				}
				
			}
			
			
		};
		addTextChangedListener(t);
		
		// On key down, fires event 139 with a JSON body of the form {"keyCode": n}; returning
		// false lets the normal text editing still handle the key.
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				    if (event.getAction() == KeyEvent.ACTION_DOWN) {
			            JSONObject jsobj = new JSONObject();
			            try {
			                jsobj.put("keyCode", keyCode);
			            } catch (JSONException e) {
			                e.printStackTrace();
			            }
			            spratAndroid.fireNativeEvent(139, jsobj.toString(),editKeyDownJni);
				    }
				    // the bridge's key-up validation (event 56) runs through this listener
				    if (jniEvents != null && jniEvents.keyListener != null)
				        jniEvents.keyListener.onKey(v, keyCode, event);
				return false;
			}
		});
		// Removes the default state-driven animator on API 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			setStateListAnimator(null);

	}
	
	/**
	 * Registers for the activity's context menu and applies any password mask set before the field
	 * was attached.
	 */
	@Override
	@TargetApi(11)
	protected void onAttachedToWindow() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            spratAndroid.registerForContextMenu(this);
        }
	    
        if(isPassword)
        	setIsPassword__N(isPassword);
		super.onAttachedToWindow();
	}
	
	@Override
	@TargetApi(11)
	protected void onDetachedFromWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            spratAndroid.unregisterForContextMenu(this);
        }
		super.onDetachedFromWindow();
	}

	/**
	 * Left-aligned gravities give caret 0, right-aligned ones give the end, and any other value
	 * gives half the length. Integer division comes first, so length 5 gives 2.
	 */
	private int getSelectionForGravity(int gravity) {
		int selection;
		if(gravity==(Gravity.LEFT|Gravity.CENTER_VERTICAL) || gravity==(Gravity.LEFT|Gravity.BOTTOM) || gravity==(Gravity.LEFT|Gravity.TOP)) {
			selection = 0;
		}else if(gravity==(Gravity.RIGHT|Gravity.CENTER_VERTICAL) || gravity==(Gravity.RIGHT|Gravity.BOTTOM) || gravity==(Gravity.RIGHT|Gravity.TOP)) {
			selection = getEditableText().length();
		}else {
			selection= Math.round(getEditableText().length()/2);
		}
		return selection;
	}
	
	/**
	 * Hides the keyboard when the field becomes GONE; the super call is made only on API 8 and
	 * above.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onVisibilityChanged(View changedView, int visibility) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {
			super.onVisibilityChanged(changedView, visibility);
		}
		if(View.GONE == visibility ) {
			InputMethodManager imm = (InputMethodManager) spratAndroid.getSystemService(Context.INPUT_METHOD_SERVICE);  
			IBinder wtoken = getWindowToken();
		    imm.hideSoftInputFromWindow(wtoken, 0);
		}
	}

    @SuppressWarnings("unused")
	public void setDefaultRequestUi(LinearLayout lay) {
		this.defaultRequestUi = lay;
	}

	/**
	 * Sets text with line breaks turned into LF and with Arabic reshaping, but without the
	 * settingText guard, so the watcher filters and reports it as an edit.
	 */
	@SuppressWarnings("unused")
    public void setTextValueWithoutSelectionChange__N(final String text) {
        spratAndroid.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text2 = text;
                if (text2 == null) {
                    text2 = "";
                } else {
                    text2 = text2.replace("\r\n", "\n").replace('\r', '\n');
                }
                
                boolean arabic = false;
                for (int i = 0; i < text2.length(); i++)
                {
                    char c = text2.charAt(i);
                    // Any character in the Arabic block or the Arabic Presentation Forms-B block
                    // makes the whole string reshaped.
                    if ((c >= 0x0600 && c <= 0x6FF) || (c >= 0xFE70 && c <= 0xFEFF))
                    {
                        arabic = true;
                        break;
                    }
                }
                if (arabic) text2 = ArabicUtilities.reshapeSentence(text2);
                
                setText(text2);


            }
        });
    }


    /**
     * Sets text from native code without reporting it back, and keeps the caret. For a masked
     * field the caret is kept by digit count; otherwise its index is reused.
     */
    @SuppressWarnings("unused")
    @Override
	public void setTextValue__N(final String _text) {
		String s1 = _text == null ? "" : _text;
		if (upperCaseEnabled)
			s1 = s1.toUpperCase();
		// The clear button refresh runs on the caller's thread when the new text is empty.
		if (s1 == null || s1.length() == 0)
			updateClearButton();	
		final String text = s1;
		spratAndroid.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Makes the watcher return at its first check and fireNativeChangeEvent stay
				// silent for the whole update.
				settingText = true;
				int abs_selection = 0;
				int selection;
				// Counts the digits up to and including the caret index. Example: old "(12) 3"
				// with caret 4 gives 2.
				if (mask != null) {
					selection = getSelectionStart();
					String oldText = getTextValue__N();
					for (int i = 0; i < oldText.length(); i++) {
						char c = oldText.charAt(i);
						if (Character.isDigit(c))
							abs_selection++;
						if (selection == i)
							break;
					}

				} else
					selection = getSelectionStart();
				// From here on, user edits are reported to native code.
				firstLoad = false;
				// set here, not posted, so settingText covers it and the caret below fits the new text
				String value = text.replace("\r\n", "\n").replace('\r', '\n');
				setText(AndroidUI.isArabic(value) ? ArabicUtilities.reshapeSentence(value) : value);
				if (mask != null) {
					int i;
					selection = 0;
					// The caret goes after the same number of digits in the new text, then skips
					// non-digits. Example: new "(12) 34" with count 2 stops at index 3, skips ")"
					// and the space, and places the caret at 5.
					for (i = 0; i < text.length() && selection != abs_selection; i++) {
						char c = text.charAt(i);
						if (Character.isDigit(c))
							selection++;
					}
					for (int j = i; j < text.length(); j++) {
						char c = text.charAt(j);
						if (Character.isDigit(c))
							break;
						else
							i++;
					}
					// The caret is clamped to the end when the digit scan runs off the end
					// of a non-empty text.
					if (i >= text.length() && text.length()>0)
						i = text.length();
					SpEditText.this.setSelection(i);
				} else {
					
					// A plain text keeps its old caret only if that index still fits.
					if(selection<text.length()+1 && selection>=0)
						SpEditText.this.setSelection(selection);
				}
				settingText = false;
			}

			
		});

	}
	
	/**
	 * Climbs parents recursively until an SpPage is found, so the field must sit under an SpPage.
	 */
	private ViewParent getRootParent(View v) {
		ViewParent parent = v.getParent();
		if(!(parent instanceof SpPage)) {
			parent = getRootParent((ViewGroup)v.getParent());
		}
		return parent;
		
	}

	@Override
	public String getTextValue__N() {
		return getText().toString();
	}
	
	/**
	 * Fires event 56 when the text is shorter than lengthRangeMin, which skips the value check, or
	 * when valueRangeMax > 0 and the number is outside [valueRangeMin, valueRangeMax]. Example:
	 * range 3 to 10 and text "12" fires.
	 */
	void validateContents() {
		String text = getText().toString();
		if (lengthRangeMin > 0) {
			if (text.length() < lengthRangeMin ) {
				jniEvents.fire(56);
				return;
			}
		}
		if (valueRangeMax > 0) {
			// Keeps the first '.' as the decimal point and drops the others. For example, "12.345.6"
			// is parsed as 12.3456. Text that cannot be parsed fires 56 like a value out of range.
			String s = text.replaceFirst("\\.", "!").replaceAll("\\.", "").replace("!", ".");
			try {
				double d = Double.parseDouble(s);
				if ( d < valueRangeMin || d > valueRangeMax) {
					jniEvents.fire(56);
				}
			}
			catch (NumberFormatException e) {
				jniEvents.fire(56);
			}
		}
	}
	
	/**
	 * Size cached by setPosition__N, used when updateClearButton must build the button with no
	 * live size.
	 */
	int width=0;
	int height=0;
	@Override
	public void setPosition__N(int left, int top, int width, int height, int pivotX, int pivotY) {
		this.width = width;
		this.height = height;
		AndroidUI.setPosition(this, left, top, width, height, pivotX, pivotY);
		setClearButtonPosition(width, height);

	}

	/**
	 * Builds a new container sized like the field on every call, but the button only once; the
	 * button goes into a container only while it has no parent. Attaching it to the screen is left
	 * to updateClearButton.
	 */
	private void setClearButtonPosition(final int width,final int height) {
		if (clearButtonEnabled && SpEditText.this.getText().length()>0) {
		    if (clearButtonWidth == 0) {
		        clearButtonWidth = spratAndroid.getResources().getDrawable(R.drawable.clear).getMinimumWidth(); 
		        clearButtonWidthGap = (clearButtonWidth / 4);
		        clearButtonWidth += clearButtonWidthGap; // margin for the edge
		    }
			
			AbsoluteLayout rl = new AbsoluteLayout(spratAndroid);
			AbsoluteLayout.LayoutParams l1 = new AbsoluteLayout.LayoutParams(width, height, 0, 0); 
			rl.setLayoutParams(l1); 
			rl.setId(spratAndroid.getNewViewId());
			if (clearButton == null) {
				clearButton = new ImageButton(spratAndroid);
				clearButton.setImageResource(R.drawable.clear);
				clearButton.setBackgroundDrawable(null);
			}
			// The button's left edge is width minus clearButtonWidth; with a 300 px field and a 50
			// px button, x is 250.
			AbsoluteLayout.LayoutParams l = new AbsoluteLayout.LayoutParams(clearButtonWidth,AbsoluteLayout.LayoutParams.MATCH_PARENT, width-clearButtonWidth, 0); 
			l.y = 0;
			clearButton.setLayoutParams(l);
			if (clearButton.getParent() == null)
				rl.addView(clearButton);
			clearButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SpEditText.this.setText("");
					updateClearButton();
				}
			});
			// Right padding grows by width minus half the gap; with a width of 50 and a gap of 10
			// that is 45 px. The old value is saved first.
			if (!clearButtonPaddingApplied) {
				clearButtonPaddingApplied = true;
				cached_padding_right = getPaddingRight();
				setPadding( getPaddingLeft(), getPaddingTop(), getPaddingRight()+clearButtonWidth-(clearButtonWidthGap/2), getPaddingBottom());
			}
			
			updateClearButton();
		}
		else if (clearButton != null && clearButton.getVisibility() == View.VISIBLE) {
			// Hidden button: padding goes back to the saved value.
			clearButton.setVisibility(View.GONE);
			if (clearButtonPaddingApplied) {
				clearButtonPaddingApplied = false;
				setPadding( getPaddingLeft(), getPaddingTop(), cached_padding_right, getPaddingBottom());
			}
		}
	}
	
	@Override
	public void setVisible__N(boolean visible, boolean touchEnable, boolean interactionEnable) {
		AndroidUI.setVisible(this, visible, touchEnable, interactionEnable);
	}

	@Override
	public void setElevation__N(float elevation) {
		AndroidUI.setElevation(this, elevation);
	}
	
	/**
	 * Shows the button when it is enabled, the field is focused and the text is non-empty, and
	 * hides it otherwise. When the button does not exist yet, the cached size is used to build it.
	 */
	private void updateClearButton() {
		if (clearButton != null) {
			if (clearButtonEnabled && hasFocus() && this.getText().length()>0 ) {
			    
			    if (clearButtonWidth == 0) {
			        clearButtonWidth = spratAndroid.getResources().getDrawable(R.drawable.clear).getMinimumWidth(); 
			        clearButtonWidthGap = (clearButtonWidth / 4);
			        clearButtonWidth += clearButtonWidthGap; // margin for the edge
			    }
				if (clearButton == null) {
					AbsoluteLayout rl = new AbsoluteLayout(spratAndroid);
					AbsoluteLayout.LayoutParams l1 = new AbsoluteLayout.LayoutParams(getWidth(), getHeight(), 0, 0); 
					rl.setLayoutParams(l1); 
					rl.setId(spratAndroid.getNewViewId());
	
	
					clearButton = new ImageButton(spratAndroid);
					clearButton.setImageResource(R.drawable.clear);
					clearButton.setBackgroundDrawable(null);
					AbsoluteLayout.LayoutParams l = new AbsoluteLayout.LayoutParams(clearButtonWidth,AbsoluteLayout.LayoutParams.MATCH_PARENT, getWidth()-clearButtonWidth, 0); 
					l.y = 0;
					clearButton.setLayoutParams(l);
					rl.addView(clearButton);
					clearButton.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							SpEditText.this.setText("");
							updateClearButton();
						}
					});
				}
				if (getParent() != null) {
					ViewGroup vg = (ViewGroup) getParent();
					// The button's parent is the container made in setClearButtonPosition; it is
					// detached and added again so it stays the top child.
					AbsoluteLayout rl = (AbsoluteLayout) this.clearButton.getParent();
					if (rl.getParent() != null)
						((ViewGroup)rl.getParent()).removeView(rl);
	
					// Sync with the new position of the this to the current clear button
					AbsoluteLayout.LayoutParams l1 = (AbsoluteLayout.LayoutParams) rl.getLayoutParams();
					// Copying the field's position and size puts the container, and so the
					// right-aligned button, exactly over the field.
					AbsoluteLayout.LayoutParams l2 = (AbsoluteLayout.LayoutParams) this.getLayoutParams();
					l1.x = l2.x;
					l1.y = l2.y;
					l1.width = l2.width;
					l1.height = l2.height;
	
					clearButton.setVisibility(View.VISIBLE);
					vg.addView(rl);
				}
				if (!clearButtonPaddingApplied) {
					clearButtonPaddingApplied = true;
					cached_padding_right = getPaddingRight();
					setPadding( getPaddingLeft(), getPaddingTop(), getPaddingRight()+clearButtonWidth-(clearButtonWidthGap/2), getPaddingBottom());
				}
				
			}
			else {
				// Padding is restored only while it is still widened, so a later background reset
				// is not undone.
				if (clearButton != null && clearButton.getVisibility() == View.VISIBLE) {
					clearButton.setVisibility(View.GONE);
					if (clearButtonPaddingApplied) {
						clearButtonPaddingApplied = false;
						setPadding( getPaddingLeft(), getPaddingTop(), cached_padding_right, getPaddingBottom());
					}
				}
			}
		}
		else
			setClearButtonPosition(width, height);
	}

	/**
	 * Takes effect at once through updateClearButton.
	 */
	@SuppressWarnings("unused")
	public void setClearButtonEnable__N(boolean isEnable) {
		clearButtonEnabled = isEnable;
		updateClearButton();
	}

	/**
	 * Maps native return-key codes to IME actions, with unspecified for unknown codes; the result
	 * is kept for setForeground__N.
	 */
	@SuppressWarnings("unused")
	public void setReturnKeyType__N (final int key) {
		spratAndroid.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (key) {
				case 1:
					setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
					returnKey = EditorInfo.IME_ACTION_UNSPECIFIED;
					break;
				case 2:
					setImeOptions(EditorInfo.IME_ACTION_GO);
					returnKey = EditorInfo.IME_ACTION_GO;
					break;

				case 5:
					setImeOptions(EditorInfo.IME_ACTION_NEXT);
					returnKey = EditorInfo.IME_ACTION_NEXT;
					break;
				case 7:
					setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					returnKey = EditorInfo.IME_ACTION_SEARCH;
					break;
				case 8:
					setImeOptions(EditorInfo.IME_ACTION_SEND);
					returnKey = EditorInfo.IME_ACTION_SEND;
					break;
				case 10:
					setImeOptions(EditorInfo.IME_ACTION_DONE);
					returnKey = EditorInfo.IME_ACTION_DONE;
					break;
				case 12:
					setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
					returnKey = EditorInfo.IME_ACTION_PREVIOUS;
					break;
				default:
					setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
					returnKey = EditorInfo.IME_ACTION_UNSPECIFIED;
					break;
				}
				
			}
		});
		
	}

	/**
	 * Focus decides whether the clear button shows, so every focus change refreshes it.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearButton();
	}

	/**
	 * Five event types are held here as handles; every other type goes to the shared handler that
	 * AndroidUI.createEventHandler builds or extends.
	 */
	@SuppressWarnings("unused")
	@Override
	public void enableEvent__N(final long eventCollector, int eventType) {
		switch (eventType) {
		case 14:
			editChangeJni = eventCollector;
			break;
		case 76:
			onReturnKeyJni = eventCollector;
			break;
        case 44:
        		editEnterJni = eventCollector;
        		break;
        case 139:
        	editKeyDownJni = eventCollector;
        	break;

        case 75:
    		exitJni = eventCollector;
    		break;

		default:
			jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, eventCollector, eventType);
			break;
		}
	}
	
	/**
	 * Returns false without handling when touch is off. Exceptions from click or default handling
	 * are swallowed, and the touch then counts as unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!touchEnable || !parentTouchEnable)
			return false;
		boolean handled = false;
		try {
			performClick();
			handled = super.onTouchEvent(event);
		} catch (Exception e) {
		}
		return handled;
		
	}
	
	/**
	 * onTouchEvent needs both flags, so only their combination affects touch; the shared handler
	 * gets that combination.
	 */
	@SuppressWarnings("unused")
	@Override
	public void enableTouch__N(boolean parentTouchEnable, boolean touchEnable) {
		this.parentTouchEnable = touchEnable;
		this.touchEnable = parentTouchEnable;
		jniEvents = AndroidUI.enableTouch(this, jniEvents, parentTouchEnable && touchEnable);
	}
	
	/**
	 * Ends editing: hides the keyboard, moves focus, removes the overlay and reports the text.
	 */
	@Override
	public void onEditorAction(int actionCode) {

		InputMethodManager imm = (InputMethodManager) spratAndroid.getSystemService(Context.INPUT_METHOD_SERVICE);  
		IBinder wtoken = getWindowToken();
	    if (imm != null)
	    	imm.hideSoftInputFromWindow(wtoken, 0);
   		clearFocus();
   		if(defaultRequestUi!=null) {
   			defaultRequestUi.requestFocus();
   		}
        if (surfaceListener != null&&surfaceListener.getParent()!=null) {
            ((ViewGroup)surfaceListener.getParent()).removeView(surfaceListener);
        }
        
        surfaceListener = null;   
		fireNativeChangeEvent();
		
		// Done, go, next, search and send fire events 75 and 76 when enabled; previous and
		// unspecified fire neither.
		switch (actionCode) {
		case EditorInfo.IME_ACTION_DONE:
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_ACTION_SEND:
	        if(exitJni!=0)
				spratAndroid.fireNativeEvent(75, exitJni);
	        if(onReturnKeyJni!=0)
				spratAndroid.fireNativeEvent(76, onReturnKeyJni);
			break;

		}
		
		
		
		// The platform's default action, such as moving focus on next, runs only when native code
		// has not taken over the return key.
		if(onReturnKeyJni==0)
			super.onEditorAction(actionCode);

	}
	
    
    
	/**
	 * Sends the current text to native code and fires event 14; a failure while sending is
	 * swallowed so the event still fires.
	 */
	private void fireNativeChangeEvent() {
		if(settingText ||settingForeground || settingBehaviour)
			return;
		
		try {
			notifyTextToNativeSide(nativeObjectRef,getTextValue__N());
		}catch(Exception err){
		}
		if (editChangeJni != 0)
			spratAndroid.fireNativeEvent(14, editChangeJni);
		
	}


	/**
	 * Implemented in the app's native library.
	 */
	public native void notifyNativeText(long nativeobjectRef,String str);



	int getCurrentInputType(){
		return inputType;
	}
    /**
     * Stores the validation and formatting rules on the UI thread, with settingBehaviour silencing
     * change events meanwhile.
     */
    @SuppressWarnings("unused")
	@Override
	public void setBehaviour__N(final int _type, final String _mask, final int _lengthRangeMin, final int _lengthRangeMax, final int _valueRangeMin, final int _valueRangeMax, final int _constraintType, final String _constraintCharacters, final String _placeHolder, final boolean _upperCaseEnabled) {
		spratAndroid.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				int lRangeMax = _lengthRangeMax;
				String constChars = _constraintCharacters;
				int constType = _constraintType;
				settingBehaviour = true;
				SpEditText.this.lengthRangeMin = _lengthRangeMin;
				SpEditText.this.valueRangeMin = _valueRangeMin;
				SpEditText.this.valueRangeMax = _valueRangeMax;
				upperCaseEnabled = _upperCaseEnabled;
				inputType = _type;

				SpEditText.this.constraintCharacters =constChars;
				SpEditText.this.constraintType = constType;
				SpEditText.this.mask = _mask;
				maskType = _type;
				
				// An empty mask counts as no mask.
				if(mask!=null && mask.length()==0)
					mask = null;
				
				// Turns a digit limit into a mask length: the index after the n-th '#'. Example:
				// mask "(###) ###" with a limit of 6 gives 9; with fewer '#' than the limit, the
				// value is left as it is.
				if(mask!=null && lRangeMax >0) {
					int counter = 0;
					boolean found = false;
					for(int i = 0;i<_mask.length();i++) {
						char c = _mask.charAt(i);
						if(c=='#') {
							counter++;
						}
						if(counter==lRangeMax) {
							found = true;
							lRangeMax = i+1;
							break;
						}
					}
				}
				
				if(mask!=null) {
					SpEditText.this.constraintCharacters = "";
					SpEditText.this.constraintType = 0;
				}
				// The helper always gets no character constraint; the watcher applies constraints
				// from the fields stored above.
				constChars = "";
				constType = 0;
		
				AndroidUI.setBehaviour(SpEditText.this, _type, _mask, lRangeMax, constType, constChars,_placeHolder, _upperCaseEnabled);
				settingBehaviour = false;

			}
		});
	}



    @SuppressWarnings("unused")
	@Override
	public void setBackground__N(final boolean transparent, final float alpha, final float roundedEdge, final float strokeWidth, final int normalFillColor, final int normalStrokeColor, final int activeFillColor, final int activeStrokeColor, final int horizontalPad, final int verticalPad) {
		final SpEditText text = this;
	    SpratAndroidActivity.runUiOperation(new Runnable() {
	        
	        @Override
	        public void run() {
	            // Padding is widened by the stroke width so text clears the border; a pad of 8
	            // with a stroke of 2.5 gives 10.
	            setBackground(text, transparent, alpha, roundedEdge, strokeWidth, normalFillColor, normalStrokeColor, activeFillColor, activeStrokeColor, (int)(horizontalPad+strokeWidth), (int)(verticalPad+strokeWidth));
	            
	        }
	    });

	}
    
    /**
     * The view must be an SpEditText, because of the cast at the end.
     */
    static void setBackground(View view,final boolean transparent, final float alpha, final float roundedEdge, final float strokeWidth, final int normalFillColor, final int normalStrokeColor, final int activeFillColor, final int activeStrokeColor, final int horizontalPad, final int verticalPad) {
        StateListDrawable d = new StateListDrawable();
        LayerDrawable activeBg = createBackgroundDrawable(activeFillColor,activeStrokeColor,transparent, alpha, roundedEdge, strokeWidth);
        LayerDrawable normalBg = createBackgroundDrawable(normalFillColor,normalStrokeColor,transparent, alpha, roundedEdge, strokeWidth);
        // The focused state is added first because a StateListDrawable uses the first matching
        // entry; the normal layer has an empty state set, matches anything, and so must come last.
        add( d,activeBg,STATE_FOCUSED);
        add( d,normalBg);
        d.setDither(true);
        AndroidUI.setAlpha(d, alpha);
        view.setBackgroundDrawable(d);
        view.setPadding(horizontalPad,verticalPad,horizontalPad,verticalPad);
        //we cached paddingRight in clear Button Logic, clean cache after background change
        ((SpEditText) view).clearButtonPaddingApplied = false;
    }
    


    /**
     * The varargs become the state set; passing none gives an empty set, which matches any state.
     */
    private static void add(StateListDrawable l,LayerDrawable act,int...searchWords) {
        l.addState(searchWords, act);
    }

	private static LayerDrawable createBackgroundDrawable(int backgroundColor,int borderColor,boolean transparent,float alpha,float pixelEdge,float strokeWidth) {
        
		LayerDrawable bg = AndroidUI.createBackgroundDrawable( backgroundColor, borderColor, pixelEdge, strokeWidth, transparent);
        AndroidUI.setAlpha(bg, alpha);
		return bg;
	}
	
	/**
	 * Colour and alpha are combined into one ARGB value before being applied.
	 */
	@SuppressWarnings("unused")
    public void setFontColor__N(final int color,final float alpha) {
		spratAndroid.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTextColor(AndroidUI.getColorValueWithAlpha(color,alpha));
			}
		});
	}
	
	
	/**
	 * settingForeground is set on the caller's thread and cleared inside the posted runnable, so
	 * change events stay silent through the whole foreground update.
	 */
	@SuppressWarnings("unused")
	@Override
	public void setForeground__N(final String fontName, final String fontFamilyName, final int color, final int pressedColor, final int textAlignH,
			final int textAlignV, final float fontSize,final float fontSizeMin, final boolean multiLine, final boolean showScrollBar, final boolean autoLink, final boolean autoAdjustFontSize, final boolean isBold, final boolean isItalic, final boolean isUnderline, float alpha,final boolean isStrikeout) {
        
		settingForeground = true;
		Typeface tf = spratAndroid.getFont(fontName, fontFamilyName, isItalic, isBold);
        AndroidUI.setForeground(this, tf, color, pressedColor, textAlignH, textAlignV, fontSize, fontSizeMin, multiLine, showScrollBar, autoLink, autoAdjustFontSize, isUnderline, alpha, false);
		
    	SpratAndroidActivity.runUiOperation(new Runnable() {
    		
    		@Override
    		public void run() {
    		    // The stored IME action and keyboard type are reapplied after the foreground is
    		    // set; a password mask (text or digits) set before is kept.
    		    TransformationMethod method = getTransformationMethod();
    		    // setInputType__N posts its own runnable, so the keyboard type is applied after
    		    // this one finishes.
    		    setImeOptions(returnKey);
    			setInputType__N(KeyboradInputType);
    			// One manufacturer gets no ellipsis; all others truncate at the start.
    			if (Build.MANUFACTURER.contentEquals("Sony Ericsson")) {
    				setEllipsize(null);
    			} else {
    				setEllipsize(TextUtils.TruncateAt.START);
    			}
    			settingForeground = false;
    			// setSingleLine installs a single-line transformation, so a saved mask of any
    			// other kind is put back.
    			setSingleLine(! multiLine);
    			if (method != null && !(method instanceof SingleLineTransformationMethod))
    				setTransformationMethod(method);

    		}
    	});
			
	}
	
	/**
	 * Auto sizing needs single-line text and 2 ≤ fontSizeMin ≤ fontSize; it starts at the minimum
	 * and installs an adjuster. Example: 10 to 20 starts at 10 px, while a minimum of 1 gives a
	 * fixed 20 px.
	 */
	@SuppressWarnings("unused")
    public void setFontSize__N (final int fontSizeMin, final boolean autoAdjustFontSize, final int fontSize, final boolean multiline) {
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
				if (!multiline && autoAdjustFontSize && fontSizeMin <= fontSize && fontSizeMin >= 2 ) {
					setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSizeMin );
					setFontSizeAdjuster(new AndroidUI.FontSizeAdjuster(SpEditText.this, fontSizeMin, fontSize, multiline)); 
				} else {
					setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSize );
					setFontSizeAdjuster(null);
				}
				setSingleLine(! multiline);
			}
		});
	}
	
	
	@SuppressWarnings("unused")
	public void setPlaceHolderString__N(final String placeHolderStr) {
		spratAndroid.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setHint(placeHolderStr);
			}
		});
	}


	@Override
	public void setFontSizeAdjuster(AndroidUI.FontSizeAdjuster adjuster) {
		this.adjuster = adjuster;
	}

    
    
    /**
     * Hides the soft keyboard for this field's window.
     */
    public void closeKeyboard__N() {
        InputMethodManager imm = (InputMethodManager) spratAndroid.getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder wtoken = getWindowToken();
        imm.hideSoftInputFromWindow(wtoken, 0);    

      }

	public void showKeyboard__N() {

		InputMethodManager imm = (InputMethodManager) spratAndroid.getSystemService(Context.INPUT_METHOD_SERVICE);	
		@SuppressWarnings("unused")
		IBinder wtoken = getWindowToken();
		imm.showSoftInput(this, 0);
	}
	
    /**
     * A visible field takes focus with the caret at the end; a hidden one records the request for
     * updateFocusStatus.
     */
    public void setFocus__N() {
    	SpratAndroidActivity.runUiOperation(new Runnable() {
    		@SuppressLint("NewApi")
			@Override
			public void run() {
    			if(isShown()) {  
    			    focus_requested = false;
        			setSelection(getText().length());
    			    requestFocus();
    				InputMethodManager imm = (InputMethodManager)
    						  getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);  
    				
    			}else {
    				focus_requested = true;
    			}
    		}
    	});
	}
    
    /**
     * Retries a focus request made while the field was hidden.
     */
    public void updateFocusStatus() {
       if(focus_requested)
           setFocus__N();
    }


	/**
	 * Read by the watcher on the next edit; existing text is not converted.
	 */
	public void setEnableUpperCase__N(boolean value) {
		upperCaseEnabled = value;
	}


	@Override
	public void animate__N(final long animationObjectRef,final String animationData, final String ease, final int duration, final int animationType, long eventJniRef) {
	    AndroidUI.animate(this, animationObjectRef, animationData, ease, duration, animationType, eventJniRef);
	}

    @Override
    public void revealAnimate__N(long animationObjectRef,String animationData,int revealRadius,int revealDuration,int duration,int animationType,long eventJniRef){
        AndroidUI.revealAnimate(this, animationObjectRef, animationData, revealRadius, revealDuration, duration, animationType, eventJniRef);
    }

    
    /**
     * Empty text refreshes the clear button first, so it hides before native code sees the change.
     */
    public void notifyTextToNativeSide(long nativeObjectRef,String text){
    	if(text.length()==0)
    		updateClearButton();
    	
    	notifyNativeText(nativeObjectRef,text);
    }


	/**
	 * HTML text is not supported by this field; the call does nothing.
	 */
	@Override
	public void setHtmlTextValue__N(String text) {
		
	}
	
	@Override
	public void setRippleEffectColor__N(int colorValue) {
	    AndroidUI.setRippleEffectColor(colorValue);
	}

	@Override
	public void setRippleEffectEnabled__N(boolean isEnabled) {
	    AndroidUI.setRippleEffectEnabled(this, isEnabled);
	}

	@Override
	public void setRippleEffectMask__N(String maskTitle) {
	    AndroidUI.setRippleEffectMask(maskTitle);
	}

	/**
	 * Gestures and pinch are not supported here; these overrides do nothing, and pinch reports
	 * false.
	 */
	@Override
	public void addGesture__N(String gestureId, String type, String direction,int requiredTouches, int requiredTaps) {
		
	}

	@Override
	public void removeGesture__N(String gestureId) {
		
	}

	@Override
	public boolean isPinchEnabled() {
		return false;
	}

	@Override
	public void setPinchEnabled(boolean isEnabled) {
		
	}

	/**
	 * Uses the same condition under which updateClearButton shows the button.
	 */
	public boolean isClearButtonDrawing() {
		return clearButtonEnabled && hasFocus() && this.getText().length()>0;
	}
}
