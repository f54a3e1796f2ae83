/*
 * Shows a bottom-docked lettering input panel with two modes, taken from the tool: three
 * single-letter fields with optional left and right decor spinners for a monogram, or one text
 * field typed on the system keyboard. onCreateView builds and places the panel, and the container
 * then calls OnInitDialog to fill the fields from the tool. The OK button passes the result to the
 * tool as an OnInsertText or OnInsertMonogram runnable. In text mode a global layout listener
 * detects the keyboard opening and closing, and SetContainer moves the panel above it.
 * heightKeyboard, prevheightKeyboard, iHand and requestsWhileAnimating carry that placement state
 * between calls.
 */
package gr.belvitor.sns.eos.ToolbarLettering;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.CEOSTextAction;
import gr.belvitor.sns.eos.ViewActivity;

import lib.common.ActionCallback;
import lib.common.CEdit;
import lib.common.CKeyboardView;
import lib.common.button.CMenuButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class InputFragment extends Fragment {

	public CEOSTextAction tool;
	/**
	 * Filled in OnInitDialog, in order, with the fields idA, idB and idC; it stays null in text
	 * mode, and onDestroy uses that null to pick which listeners to detach.
	 */
	public CEdit[] edit; // For monogram only
	public boolean fIsMonogram;

	public CEdit 		edit_text_input;		// For text only
	CheckVisibility 	checkVisibility;
	CPanelDialog 		container;				// The container layout
	int 				heightKeyboard;		// The current keyboard height
	View 				self;

	// Monogram data
	char[] text;
	
	/**
	 * Measured height of the handInput view, given to the container through SetSizeHand and used
	 * in SetContainer as the gap kept above the keyboard.
	 */
	int iHand = 0;
	/**
	 * Keyboard height used by the previous SetContainer call; comparing it with heightKeyboard
	 * tells whether the keyboard has just opened or closed.
	 */
	int prevheightKeyboard = 0;
	
	/**
	 * Left and right decor spinners, present only in the monogram layout.
	 */
	public DecorSpinner[] decor = new DecorSpinner[2];
	/**
	 * Left and right decor bitmaps from the tool; a null array means that side has no decor, and
	 * its spinner is hidden.
	 */
	public Bitmap[] left = null;
	public Bitmap[] right = null;

	// Counts container updates requested while an animation is running
	int requestsWhileAnimating = 0;
	
	public InputFragment() {

		text = new char[3];
		iHand = 0;
		prevheightKeyboard = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The parent is cast to CPanelDialog, so this fragment must be placed inside that panel
		// type.
		this.container = (CPanelDialog) container;
		this.container.SetOrient("Bottom");

		ViewActivity activity = (ViewActivity) getActivity();

		tool = (CEOSTextAction) activity.GetActionTool();
		edit = null;
		fIsMonogram = tool.tool.IsMonogram();
		heightKeyboard = 0;

		if(fIsMonogram){

			// For monogram
			edit = new CEdit[3];
			self = inflater.inflate(R.layout.activity_main_frame_input_monogram, container, false);

			decor[0] = self.findViewById(R.id.leftBracket);
			decor[1] = self.findViewById(R.id.rightBracket);
		}
		else{

			// For Text we use a text edit
			self = inflater.inflate(R.layout.activity_main_frame_input_text, container, false);
		}

		// Set the layout for this
		DisplayMetrics screen = AGlobals.GetDisplayMetrcs();
		// Measuring with 0, 0 uses unspecified specs, so the measured heights below come from
		// content alone and exist before the first layout pass.
		self.setLayoutParams(new LinearLayout.LayoutParams(screen.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.container.measure(0, 0);
				
		self.measure(0, 0);
		View handInput = self.findViewById(R.id.handInput);
		handInput.measure(0, 0);
		iHand = handInput.getMeasuredHeight();
		// Moves the container down so the fragment's measured height sits flush with the screen
		// bottom; for example, a 2000 px screen and a 300 px panel give a translation of 1700.
		this.container.setTranslationY(screen.heightPixels - self.getMeasuredHeight());
		this.container.setTranslationX(0);

		// Register the callbacks
		this.container.SetCallbacks(new ActionCallback(this, "OnInitDialog"), null, new ActionCallback(this, "OnStartHide"));
		this.container.SetSizeHand(iHand);
		
		if(!fIsMonogram){
			
			// Only the text mode gets key events, because only it uses the system keyboard.
			this.container.SetCallbackOnKeyRun(new ActionCallback(this, "OnKey", KeyEvent.class));
		}

		this.container.Start(false);

		return self;
	}
	
	/**
	 * Handles back: in text mode, if a keyboard height is recorded, it hides the keyboard, drops
	 * focus and moves the panel back to the screen bottom.
	 */
	public void OnKey(KeyEvent e){

		int keyCode = e.getKeyCode();
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			if(fIsMonogram){
				
				container.Hide();
			}
			else{
				
				// On text hide the keyboard
				if(heightKeyboard != 0){
					
					AGlobals.ShowKeyboard(false);
					heightKeyboard = 0;
					edit_text_input.clearFocus();
					SetContainer();
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The idA sizes read here come from the measure pass in onCreateView, which is why the
		// spinners can be sized before layout.
		if(fIsMonogram){
			
			left = tool.tool.GetMonogramLeftDecoreBitmaps();
			right = tool.tool.GetMonogramRightDecoreBitmaps();
						
			if(left != null){
				
				// Get the size of the text decor
				decor[0].Init(self.findViewById(R.id.idA).getMeasuredWidth(), self.findViewById(R.id.idA).getMeasuredHeight());
			}
			else
				decor[0].setVisibility(View.GONE);
	
			if(right != null){
	
				decor[1].Init(self.findViewById(R.id.idA).getMeasuredWidth(), self.findViewById(R.id.idA).getMeasuredHeight());
			}
			else
				decor[1].setVisibility(View.GONE);
			
		}
	}
	
	public void OnInitDialog(){
		
		// edit is non-null only in monogram mode, so it selects the branch here.
		if(edit != null){
			
			edit[0] = self.findViewById(R.id.idA);
			edit[1] = self.findViewById(R.id.idB);
			edit[2] = self.findViewById(R.id.idC);
			
			CKeyboardView keyboard = self.findViewById(R.id.idKeyboard);
			
			// Each field is registered with the in-panel CKeyboardView, and a click or focus gain
			// shows the container again.
			for(int i = 0; i < 3; i++){
				
				keyboard.Register(edit[i]);

				edit[i].setOnClickListener(new CClickListener());
				edit[i].setOnFocusChangeListener(new CFocusChangeListener());
			}
			
			int[] iDecore = new int[2];
			String[] text = new String[1];
			text[0] = null;
			// The tool fills both holders: text[0] with the stored letters, and iDecore with the
			// left and right decor indexes. A negative index is shown as entry 0.
			tool.tool.GetMonogramTextAndDecores(text, iDecore);
			
			
			// Set the decore
			if(left != null){

				decor[0].Init(left);
				decor[0].setSelection((iDecore[0] < 0) ? 0 : iDecore[0]);
			}

			if(right != null){

				decor[1].Init(right);
				decor[1].setSelection((iDecore[1] < 0) ? 0 : iDecore[1]);
			}

			// Set the text
			if(text[0] != null){
				
				// Letters are spread one per field in order; for example, "ABC" puts A in idA, B
				// in idB and C in idC.
				char[] t = text[0].toCharArray();
				for(int i = 0; i < t.length; i++){
					
					edit[i].setText(String.valueOf(t[i]));
				}
			}
			
			// The in-panel keyboard sends each key code to OnA, OnB or OnC by field, which handle
			// typing and focus movement.
			edit[0].onChar = new ActionCallback(this, "OnA", Integer.class);
			edit[1].onChar = new ActionCallback(this, "OnB", Integer.class);
			edit[2].onChar = new ActionCallback(this, "OnC", Integer.class);
			
			edit[0].requestFocus();
		}
		else{
			
			// Text only
			String text = tool.tool.GetCurrentText();
			edit_text_input = self.findViewById(R.id.inputText);

			if(text != null)
				edit_text_input.setText(text);

			edit_text_input.onSize = new ActionCallback(this, "OnSizeChanged", Integer.class, Integer.class, Integer.class, Integer.class);

			// Watch the keyboard visibility
			InitStandartKeyboardInput();

			// Syncs iHand with the field's current height before the first placement.
			OnInputTextChange();

			// The keyboard is opened after a 100 ms delay through the root handler, not right
			// away.
			AGlobals.rootHandler.Send(new Runnable() {

				@Override
				public void run() {
					AGlobals.ShowKeyboard(edit_text_input);
				}
			}, 100);
		}

		CMenuButton inputOk = self.findViewById(R.id.inputOk);
		inputOk.SetCallback(this, "OnInputString");

	}
	
	
	/**
	 * Destroy if needed
	 */
	@Override
    public void onDestroy() {
		
		if(edit != null){
			
			for(int i = 0; i < 3; i++){
				
				edit[i].setOnClickListener(null);
				edit[i].setOnFocusChangeListener(null);
				edit[i].onChar = null;
			}
		}
		else{

			edit_text_input.onSize = null;
			edit_text_input.onChar = null;
			// The keyboard watcher is detached so it stops calling into this fragment after it is
			// destroyed.
			View b = AGlobals.currentActivity.findViewById(android .R.id.content);
			b.getViewTreeObserver().removeOnGlobalLayoutListener(checkVisibility);
		}
		container.SetCallbackOnKeyRun(null);
		super.onDestroy();
		AGlobals.ShowKeyboard(false);
    }
	
	
	/**
	 * Called when the text field changes size, such as a new line wrapping, so the panel is placed
	 * again for the new height.
	 */
	public void OnSizeChanged(Integer oldw, Integer oldh, Integer w, Integer h){

		SetContainer();
	}
	
	
	/**
	 * Remeasures handInput and only when its height changed updates the container's hand size,
	 * asks for layout and places the panel again.
	 */
	public void OnInputTextChange(){
		
		View handInput = self.findViewById(R.id.handInput);
		handInput.measure(0, 0);
		int iNew = handInput.getMeasuredHeight();
		
		if(iNew != iHand){
			
			iHand = iNew;
			container.SetSizeHand(iNew);
			container.requestLayout();
			SetContainer();
		}		
	}

	/**
	 * Joins the three monogram letters and returns them, or null in text mode. The caller's
	 * two-slot decor array gets the selected bitmaps only when at least one side with bitmaps has
	 * an index above 0.
	 */
	public String GetMonogram(Bitmap[] decor){
		
		String text = null;
		
		if(edit != null){
			
			text = "";
			String tempText = edit[0].getText().toString();

			if(tempText != null)
				text += tempText;

			tempText = edit[1].getText().toString();

			if(tempText != null)
				text += tempText;

			tempText = edit[2].getText().toString();

			if(tempText != null)
				text += tempText;
			
			// A side without decor bitmaps keeps its null.
			if(left != null && this.decor[0].selected > 0 || right != null && this.decor[1].selected > 0){
				
				if(left != null) decor[0] = left[this.decor[0].selected];
				if(right != null) decor[1] = right[this.decor[1].selected];
			}
		}		
		
		return text;
	}
	
	public void OnInputString(){
		
		if(fIsMonogram){
			
			String text = "";
			
			String tempText = edit[0].getText().toString();

			if(tempText != null)
				text += tempText;

			tempText = edit[1].getText().toString();

			if(tempText != null)
				text += tempText;

			tempText = edit[2].getText().toString();

			if(tempText != null)
				text += tempText;
			
			// Nothing is sent when all letters are empty and both decor indexes are 0, yet the
			// panel still hides.
			if(text.length() > 0 || decor[0].selected > 0 || decor[1].selected > 0){
					
				tool.Run(new OnInsertMonogram(decor[0].selected, text, decor[1].selected));
			}
			
			container.Hide();
		}
		else{

			// The text is read before the keyboard is hidden and the panel moves down, then it is
			// passed to the tool, even when empty.
			String text = edit_text_input.getText().toString();
			AGlobals.ShowKeyboard(false);
			heightKeyboard = 0;
			edit_text_input.clearFocus();
			SetContainer();
			tool.Run(new OnInsertText(text));
		}
	}
	
	/**
	 * A code other than -5 replaces the field with that character in upper case and moves focus to
	 * idB. With -5 the field is cleared, and if it was already empty and idC has a letter, focus
	 * goes to idC and that letter is cleared through OnC.
	 */
	public void OnA(Integer c){

		Editable e = edit[0].getText();
		int len = e.length();
		e.clear();

		if(c != -5){

			e.insert(0, Character.toString((char) c.intValue()).toUpperCase());
			edit[1].requestFocus();
			edit[1].setSelection(0, 0);            
		}
		else{

			if(len == 0){

				if(edit[2].getText().length() > 0){

					edit[2].requestFocus();
					OnC(c);
				}
			}
		}
	}

	/**
	 * Same as OnA for the middle field: new letters advance to idC, and -5 on an empty field steps
	 * back to idA.
	 */
	public void OnB(Integer c){

		Editable e = edit[1].getText();
		int len = e.length();
		e.clear();

		if(c != -5){

			e.insert(0, Character.toString((char) c.intValue()).toUpperCase());
			edit[2].requestFocus();
			edit[2].setSelection(0, 0);      
		}
		else{

			if(len == 0){

				if(edit[0].getText().length() > 0){

					edit[0].requestFocus();
					OnA(c);
				}
			}
		}
	}

	/**
	 * Same as OnA for the last field: new letters wrap focus to idA, and -5 on an empty field
	 * steps back to idB.
	 */
	public void OnC(Integer c){

		Editable e = edit[2].getText();
		int len = e.length();
		e.clear();

		if(c != -5){

			e.insert(0, Character.toString((char) c.intValue()).toUpperCase());
			edit[0].requestFocus();
			edit[0].setSelection(0, 0);      
		}
		else{

			if(len == 0){

				edit[1].requestFocus();

				if(edit[1].getText().length() > 0){

					edit[1].requestFocus();
					OnB(c);
				}
			}
		}
	}
	
	
	class CFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if(hasFocus)
				container.Show();
		}
	}

	
	class CClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			container.Show();
		}
	}
	
	/**
	 * Called by CheckVisibility with the keyboard height. In monogram mode focus is cleared from
	 * every field. In text mode the height is stored and the panel placed only while the text
	 * field has focus; otherwise any stored height is reset.
	 */
	public void OnKeyboardShow(int h){

		
		if(fIsMonogram){
			
			// Hide all
			for(int i = 0; i < 3; i++){
				
				edit[i].clearFocus();
			}
		}
		else{
			
			if(edit_text_input.hasFocus()){

				heightKeyboard = h;
				SetContainer();
			}
			else{

				edit_text_input.clearFocus();

				if(heightKeyboard > 0){
				
					heightKeyboard = 0;
					SetContainer();
				}
			}
		}
	}
	
	
	/**
	 * Only acts when the text field has focus and a keyboard height is recorded, then it resets
	 * the height and moves the panel down.
	 */
	public void OnKeyboardHidden(){
		
		if(!fIsMonogram){
			
			if(edit_text_input.hasFocus()){

				if(heightKeyboard != 0){

					AGlobals.ShowKeyboard(false);
					heightKeyboard = 0;
					edit_text_input.clearFocus();
					SetContainer();
				}
			}
		}
	}
	

	
	void InitStandartKeyboardInput(){
		
		// Listen for layout changes of the decor view to detect the keyboard
		View decorView = AGlobals.currentActivity.getWindow().getDecorView();
		checkVisibility = new CheckVisibility();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(checkVisibility);
	}


	/**
	 * 
	 * Watch for the visible height of the window
	 *
	 */
	class CheckVisibility implements ViewTreeObserver.OnGlobalLayoutListener {
		
		/**
		 * Visible frame height from the previous layout pass; a change from it marks the keyboard
		 * opening or closing.
		 */
		int lastDecorHeight;
		Rect rcFrame = new Rect();
		
		public CheckVisibility() {
			
			View decorView = AGlobals.currentActivity.getWindow().getDecorView();
			decorView.getWindowVisibleDisplayFrame(rcFrame);
		 
			lastDecorHeight = rcFrame.height();
		}
		
		@Override
		public void onGlobalLayout() {
			
			View decorView = AGlobals.currentActivity.getWindow().getDecorView();
			decorView.getWindowVisibleDisplayFrame(rcFrame);
		 
			int currentDecorHeight = rcFrame.height();
		 
			// A zero previous height means no baseline yet, so this pass only records the height.
			if (lastDecorHeight != 0){
				if (lastDecorHeight > currentDecorHeight && currentDecorHeight > 150) {
					// The visible frame shrank: the keyboard is shown
					int h = decorView.getHeight() - rcFrame.bottom;

					OnKeyboardShow(h);
				} else if (lastDecorHeight < currentDecorHeight) {

					// Hide the keyboard
					OnKeyboardHidden();
			    }
			}
			
			lastDecorHeight = currentDecorHeight;
		}
	}
	
	/**
	 * On insert text to the model
	 *
	 */
	class OnInsertText implements Runnable{
		
		String text;
		
		public OnInsertText(String text) {
			
			this.text = text;
		}
		@Override
		public void run() {
			try {
				// Null and empty text both reach the tool as an empty string.
				if(text != null && text.length() > 0){
					
					tool.tool.AddText(text);
				}
				else
					tool.tool.AddText("");
			} catch (Exception e) {

				FileUtils.AddToLog(e);
			}
		}
		
	}	

	/**
	 * On insert monogram to the model
	 *
	 */
	class OnInsertMonogram implements Runnable{
		
		int left, right;
		String text;
		
		public OnInsertMonogram(int left, String t, int right) {
			
			this.left = left;
			this.right = right;
			text = t;
		}
		@Override
		public void run() {

			tool.tool.MonogramAddText(left, text, right);
		}
		
	}
	

	/**
	 * Places the panel for the current keyboard state. With a keyboard the translation is the
	 * visible frame height less iHand; without one the panel is docked to the screen bottom. Calls
	 * made during an animation are only counted, and AnimatedListener applies the last position
	 * when the animation ends.
	 */
	void SetContainer(){
		
		if(requestsWhileAnimating > 0){
			
			requestsWhileAnimating++;
			return;
		}

		
		DisplayMetrics screen = AGlobals.GetDisplayMetrcs();
		iHand = edit_text_input.getMeasuredHeight();
		
		container.SetSizeHand(iHand);

		Rect rcFrame = new Rect();
		View decorView = AGlobals.currentActivity.getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(rcFrame);

		int iNew = (heightKeyboard != 0) ? rcFrame.height() - iHand : screen.heightPixels - self.getMeasuredHeight();
				
		int iOld = (int) container.getTranslationY();
		
		boolean fUp = iNew < iOld;
		if(iOld != iNew){

			// Animates only when the keyboard height changed and the move matches it: from 150 or
			// less the panel must move up, from 150 or more it must move down. For example, 0 to
			// 800 moving up animates.
			if((heightKeyboard != prevheightKeyboard) && (prevheightKeyboard <= 150 || !fUp) && (prevheightKeyboard >= 150 || fUp)){
			
				// If visibility changed use an anumation
				requestsWhileAnimating++;
			
				// The duration in ms follows the distance, faster going up: 660 px up gives 300
				// ms, and 600 px down gives 400 ms.
				double d = Math.abs(iNew - iOld) / (fUp ? 2.2 : 1.5);
				long duration = Math.round(d);
			
		        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, iOld, iNew); 

		        AnimatorSet animatorSet = new AnimatorSet();
		        animatorSet.playTogether(animator);
		        animatorSet.setDuration(duration);
		        animatorSet.setInterpolator(sDecelerator);
		        animatorSet.addListener(new AnimatedListener(fUp));
		        animatorSet.start();			
			}
			else{
			
				container.setTranslationY(iNew);
			}
		}
		
		// Save the lasr keyboard height
		prevheightKeyboard = heightKeyboard;
	}

	/**
	 * The animation listener for container translation on keyboard open/close
	 *
	 */
	class AnimatedListener implements Animator.AnimatorListener{

		/**
		 * Layer type of the container before the animation, restored at its end.
		 */
		int oldType;
		boolean fOpen = false;
		
		public AnimatedListener(boolean fOpen) {
			
			super();
			this.fOpen = fOpen;
		}
		
		@Override
		public void onAnimationStart(Animator arg0) {

			oldType = container.getLayerType();
			// Uses a hardware layer only while the translation runs.
			container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		@Override
		public void onAnimationCancel(Animator arg0) {

		}
		@Override
		public void onAnimationEnd(Animator arg0) {
			
			container.setLayerType(oldType, null);
			
			// fOpen false means the panel moved down, so both stored keyboard heights are reset to
			// 0.
			if(!fOpen){
				
				prevheightKeyboard = heightKeyboard = 0;
			}
			
			// A count above 1 means SetContainer was called during the animation, so the final
			// position is applied at once without animating.
			if(requestsWhileAnimating > 1) 
					SetContainerDirect();
			
			requestsWhileAnimating = 0;
		}
		@Override
		public void onAnimationRepeat(Animator arg0) {

		}
	}
	
	
	/**
	 * Set container pos
	 */
	void SetContainerDirect(){

		
		DisplayMetrics screen = AGlobals.GetDisplayMetrcs();
		iHand = edit_text_input.getMeasuredHeight();
		container.SetSizeHand(iHand);
		
		Rect rcFrame = new Rect();
		View decorView = AGlobals.currentActivity.getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(rcFrame);

		int iNew = (heightKeyboard != 0) ? rcFrame.height() - iHand : screen.heightPixels - self.getMeasuredHeight();
				
		int iOld = (int) container.getTranslationY();
		
		if(iOld != iNew){
			
			container.setTranslationY(iNew);
		}
	}
	

	public void OnStartHide(){
	}
	
	/**
	 * Destroy the input dialog
	 */
	public void DestroyInput(){
		
		// Changes the callbacks so that when hiding finishes, OnDestroyDialog asks the activity to
		// remove the input dialog.
		container.SetCallbacks(null, new ActionCallback(this, "OnDestroyDialog"));
		container.SetSizeHand(0);
		container.SetFlagIsVisible(true);
		container.Hide();
	}
	

	public void OnDestroyDialog(){
	
		ViewActivity activity = (ViewActivity) getActivity();
		activity.DestroyInputDialog();
	}
	


	/**
	 * Decelerating interpolator for the panel slide; field initializers run before any method, so
	 * it is ready for SetContainer.
	 */
	protected DecelerateInterpolator sDecelerator = new DecelerateInterpolator();

}
