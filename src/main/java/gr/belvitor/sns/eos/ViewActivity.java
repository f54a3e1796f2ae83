/*
 * Runs the main editing screen: it builds the design view, the block list, the select, redraw and
 * lettering toolbars, and two panels for fragments, then switches between the select tool and the
 * text tool. Only one dialog fragment lives in dialogContainer at a time, tracked by the dialog
 * field; the text input fragment lives on its own in inputContainer. Every touch first passes
 * through dispatchTouchEvent, which sends it to the open panel or hides the dialog. Back presses
 * remove one layer of UI per press until the exit dialog runs and the screen is torn down. Much
 * state is shared through static CEOSDoc fields, and an autosave timer is stopped around modal
 * dialogs and restarted after them.
 */
package gr.belvitor.sns.eos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.belvitor.sns.App;
import gr.belvitor.sns.MainActivity;
import gr.belvitor.sns.ParentFromMainAndViewActivity;
import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.BlockList.BlockList;
import gr.belvitor.sns.eos.BlockList.BlockListLayout;
import gr.belvitor.sns.eos.DialagInfoRuler.PopupDialogInfoRuler;
import gr.belvitor.sns.eos.DialogBarEmbParam.EmbroderySettings;
import gr.belvitor.sns.eos.DialogDesignInfo.DesignInfoAlertDlg;
import gr.belvitor.sns.eos.DialogExitToHome.DialogExit;
import gr.belvitor.sns.eos.DialogFabric.FabricDlgFragment;
import gr.belvitor.sns.eos.DialogListEditTool.FragmentListEditTool;
import gr.belvitor.sns.eos.DialogListSelected.FragmentListGroupSelected;
import gr.belvitor.sns.eos.DialogListSelected.FragmentListSelected;
import gr.belvitor.sns.eos.DialogListSelected.SelectedBlockIcon;
import gr.belvitor.sns.eos.DialogRepeat.RepeatDlgFragment;
import gr.belvitor.sns.eos.DialogResize.ResizeDlgFragment;
import gr.belvitor.sns.eos.DialogSaveDesign.SaveDesign;
import gr.belvitor.sns.eos.DialogSelectColor.SelectColorDlgFragment;
import gr.belvitor.sns.eos.DialogStitchColors.StitchColorsDlgFragment;
import gr.belvitor.sns.eos.MenuGridCenterHoop.MenuGridCenterHoopDlgFragment;
import gr.belvitor.sns.eos.MenuHoops.MenuHoopsDlgFragment;
import gr.belvitor.sns.eos.MenuView.MenuViewDlgFragment;
import gr.belvitor.sns.eos.ToolbarLettering.FragmentAdvancedEdit;
import gr.belvitor.sns.eos.ToolbarLettering.InputFragment;
import gr.belvitor.sns.eos.ToolbarLettering.MenuAligmentDlgFragment;
import gr.belvitor.sns.eos.ToolbarLettering.MenuFrameDlgFragment;
import gr.belvitor.sns.eos.ToolbarLettering.ToolbarLettering;
import gr.belvitor.sns.eos.ToolbarRedraw.ToolbarRedraw;
import gr.belvitor.sns.eos.ToolbarSelect.ToolbarSelect;
import gr.belvitor.sns.explorer.design.DesignDirNoTabActivity;
import gr.belvitor.sns.explorer.font.FontDirNoTabActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.common.AActivity;
import lib.common.ActionCallback;
import lib.common.CTimer;
import lib.common.CWnd;
import lib.common.IResultFragmentDlg;
import lib.common.button.CMenuButton;
import lib.common.layout.CPanelDialog;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

public class ViewActivity extends ParentFromMainAndViewActivity{

    /**
     * Static handle to the live activity; onCreate sets it and finish clears it, so it is null
     * once the screen has finished.
     */
    public static ViewActivity instance;

    private RecyclerView viewBlockList;
    private BlockList adapterBlockList;
    private BlockListLayout blockListLayout;
    private CEOSView eosView;
    private ToolbarSelect menuSelect;
    private ToolbarRedraw menuRedraw;
    private ToolbarLettering menuLettering;
    //--
    private CPanelDialog dialogContainer;
    /**
     * Holds only the InputFragment, apart from dialogContainer, so text input can show while
     * another dialog is open.
     */
    private CPanelDialog inputContainer;

    private EmbroderySettings dialogBarEmbParam;
    /**
     * The single dialog shown in dialogContainer; _showFragment refuses a second one while this is
     * non-null, and in this class only CloseDialog clears it.
     */
    private Fragment dialog = null;
    /**
     * Created by the delayed runnable in SetMenuViewText and cleared by DestroyInputDialog.
     */
    private InputFragment inputDialog = null;
    /**
     * Created in onResume only when the autosave preference picks a valid interval, so it can be
     * null.
     */
    CTimer autosave = null;
    /**
     * Set by ExitDlg so that the onBackPressed it posts skips every check and goes straight to
     * teardown.
     */
    boolean fNoCheck = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_frame2);
        instance = this;
        CEOSDoc.ResetMode();
        getIntent();
        onexit = MainActivity.mainActivity.menuMainView.get("exit");
        //--
        LinearLayout viewContaner =(LinearLayout)findViewById(R.id.viewContaner);
        dialogContainer =(CPanelDialog)findViewById(R.id.dialogContainer);
        inputContainer =(CPanelDialog)findViewById(R.id.dialogInputText);
        viewBlockList = (RecyclerView) findViewById(R.id.recyclerViewBlockList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        adapterBlockList = BlockList.CreateInstance(BlockList.class,layoutManager);

        // 64 dp converted to pixels, rounded by adding 0.5 and truncating, less 4; at density 2.0
        // this gives 128.0, then 128, so each block image is 124 by 124.
        float size  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f, getResources().getDisplayMetrics());
        adapterBlockList.SetSizeImage((int)(size + 0.5f) - 4, (int)(size + 0.5f) - 4);
        blockListLayout =(BlockListLayout)findViewById(R.id.layoutBlockList);
        blockListLayout.Init();
        dialogBarEmbParam =(EmbroderySettings)findViewById(R.id.layoutPropertyPage);
        dialogBarEmbParam.Init();

        // Must run before the view is created; the AppBar is not laid out yet, so SetTopView uses
        // its measured height and stores it in CEOSDoc.
        SetTopView();
        //--
        eosView = (CEOSView) CWnd.CreateInstance(CEOSView.class,this);
        eosView.Init();
        viewContaner.setBackground(new ColorDrawable(Color.TRANSPARENT));
        viewContaner.addView(eosView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        eosView.setTranslationX(0);
        eosView.setTranslationY(0);
        //---
        viewBlockList.setLayoutManager(layoutManager);
        viewBlockList.setAdapter(adapterBlockList);
        adapterBlockList.Attached(viewBlockList);
        // Registers the view in static CEOSDoc state; PasteDesign and the teardown code use and
        // clear this reference.
        CEOSDoc.cuurentView = eosView;
        CEOSDoc.typeView = CEOSDoc.SetTypeView(0);
        //----
        menuSelect =(ToolbarSelect)findViewById(R.id.toolbarSelect);
        if(CEOSView.editMode){
            CMenuButton edit = (CMenuButton)menuSelect.findViewById(R.id.edit);
            if(edit != null)
                edit.setVisibility(View.VISIBLE);
        }
        CMenuButton edit = (CMenuButton)menuSelect.findViewById(R.id.edit);
        menuLettering =(ToolbarLettering)findViewById(R.id.toolbarLettering);
        //--
        if(CEOSDoc.startFont != null){
            // A font path left in CEOSDoc.startFont starts the screen in the text tool with that
            // font loaded; otherwise the select tool is used. The field is cleared below, so it is
            // used only once.
            SetMenuViewText(CEOSDoc.startFont);
        }else{
            SetMenuViewSelect();
        }

        //--
        menuRedraw =(ToolbarRedraw)findViewById(R.id.toolbarRedraw);
        //--
        CEOSDoc.startFont = null;
        Blank();
    }

    /**
     * Feeds the ruler popup: when it is the open dialog it gets the view's start and current
     * points and the text. With no dialog open the ruler is opened and the text is not applied on
     * this call. With any other dialog open, nothing happens.
     */
    public void ShowStatusMessage(String text){
        if(dialog != null && dialog instanceof PopupDialogInfoRuler){
            PopupDialogInfoRuler ruler =(PopupDialogInfoRuler)dialog;
            ruler.SetPos(eosView.startPoint.x,eosView.startPoint.y,eosView.curPoint.x,eosView.curPoint.y);
            ruler.SetText(text);
        }else if(dialog == null){
            showFragment(new PopupDialogInfoRuler(), R.id.dialogContainer,null);
        }
    }
    public InputFragment GetInput(){
        return inputDialog;
    }
    /**
     * Built from getLeft/getTop/getRight/getBottom, so the rect is in the parent's coordinates,
     * not the screen's.
     */
    public Rect GetRectDialogBarEmbParam(){
        return new Rect(dialogBarEmbParam.getLeft(),dialogBarEmbParam.getTop(),dialogBarEmbParam.getRight(),dialogBarEmbParam.getBottom());
    }
    public void InitCustomBarFromRuler(){
        // Works as a toggle: with any dialog open, not just the ruler, it closes that dialog and
        // returns without opening the ruler.
        if(dialog != null){
            CloseDialog();
            return;
        }
        //--
        if(dialog == null){
            showFragment(new PopupDialogInfoRuler(), R.id.dialogContainer,null);
        }
    }
    /**
     * Swaps the select toolbar for the redraw toolbar; the AppBar is re-laid out because its
     * contents changed.
     */
    public void InitCustomBarFromRedraw(CEOSRedrawTool.RedrawTool tool){
        menuRedraw.Init(tool);
        menuSelect.setVisibility(View.GONE);
        menuRedraw.setVisibility(View.VISIBLE);
        findViewById(R.id.AppBar).requestLayout();
    }
    /**
     * Returns true when it closed something: the ruler popup, which is hidden through the animated
     * DialogHide, or the redraw toolbar, which is finished before the select toolbar is restored.
     * Other dialogs are left alone, and onBackPressed depends on the return value.
     */
    public boolean CloseCustomBar(){
        //--
        if(dialog != null){
            if(dialog instanceof PopupDialogInfoRuler){
                DialogHide();
                return true;
            }
        }
        //--
        if(menuRedraw.getVisibility() == View.VISIBLE){
            menuRedraw.Finish();
            menuRedraw.setVisibility(View.GONE);
            menuSelect.setVisibility(View.VISIBLE);
            findViewById(R.id.AppBar).requestLayout();
            return true;
        }
        return false;
    }
    /**
     * Opens the design browser with request code 100 and registers callbacks by key: "exit" sends
     * a String to PasteDesign, while "open" and "cancel" go to the no-op Blank.
     */
    public void OpenPasteDialog(){
        if(menuDesignDir != null)
            menuDesignDir.clear();
        CEOSDoc.starViewType = CEOSDoc.START_SELECT;
        CEOSDoc.startFont = null;
        menuDesignDir = new HashMap<String, ActionCallback>();
        menuDesignDir.put("open",new ActionCallback(this,"Blank"));
        menuDesignDir.put("exit",new ActionCallback(this,"PasteDesign", String.class));
        menuDesignDir.put("cancel",new ActionCallback(this,"Blank"));
        try {
            startActivityForResult(new Intent(this, DesignDirNoTabActivity.class), 100);
        }catch (Exception e){
            FileUtils.AddToLog(e);
        }
    }
    public void ShowHintMessage(String msg) {
        // The view is invalidated before the base class shows the hint.
        eosView.Invalidate();
        super.ShowHintMessage(msg);
    }
    /**
     * Restores the design-info click listener, which SetMenuViewText removes when it leaves the
     * select tool, and re-enables the block list.
     */
    public void OnStartMenuView(){
        LinearLayout luStitchesText=(LinearLayout)findViewById(R.id.luStitchesText);
        luStitchesText.setOnClickListener(new OpenDesignInfoListener());
        eosView.InitTool();
        View bar = findViewById(R.id.AppBar);
        EnableBlockList(true);
        bar.requestLayout();
        eosView.Invalidate();
    }
    /**
     * Before the first layout getBottom is 0; measure(0,0) passes UNSPECIFIED specs, so the
     * fallback is the bar's natural height. The result is stored in CEOSDoc.
     */
    private void SetTopView() {
        View bar = findViewById(R.id.AppBar);
        int h = bar.getBottom();
        if(h == 0){
            bar.measure(0,0);
            h = bar.getMeasuredHeight();
        }
        CEOSDoc.SetSizeToolBar(h);
    }
    /**
     * Same height lookup as SetTopView, but the result is returned and not stored.
     */
    public int GetTopView(){
        View bar = findViewById(R.id.AppBar);
        int h = bar.getBottom();
        if(h == 0){
            bar.measure(0,0);
            h = bar.getMeasuredHeight();
        }
        return h;
    }
    /**
     * Text mode turns off the block list and asks the whole content root to lay out again.
     */
    public void OnStartMenuText(){
        eosView.InitTool();
        View win = findViewById(R.id.AppBar);
        EnableBlockList(false);
        ViewGroup v =findViewById(android.R.id.content);
        v.requestLayout();
        eosView.Invalidate();
    }
    public void EnableBlockList(boolean enable){
        adapterBlockList.Enable(enable);
    }
    public CEOSViewActions GetActionTool() {
        return eosView.GetActionTool();
    }
    /**
     * Does nothing when the select tool is already active. With an input fragment open, only its
     * DestroyInput is called here; the tool and toolbar switch of the else branch is the same one
     * DestroyInputDialog performs.
     */
    public void SetMenuViewSelect(){
        CEOSViewActions tool = eosView.GetActionTool();
        if(tool != null && tool.type == CEOSViewActions.Type.SELECT){
            //Ignore
        }else{
            if(inputDialog != null)
                inputDialog.DestroyInput();
            else{
                eosView.SetViewTool();
                menuLettering.setVisibility(View.GONE);
                menuSelect.setVisibility(View.VISIBLE);
                menuSelect.Init();
            }
        }
    }
    /**
     * Dismisses the input fragment and goes back to the select tool and toolbar, then puts the
     * input panel back at its laid-out x position. The field is nulled in either case.
     */
    public void DestroyInputDialog(){
        if(inputDialog != null){
            dismissFragment(inputDialog);
            inputDialog = null;
            eosView.SetViewTool();
            menuLettering.setVisibility(View.GONE);
            menuSelect.setVisibility(View.VISIBLE);
            menuSelect.Init();
            inputContainer.setTranslationX(0);
        }
        inputDialog = null;
    }
    /**
     * Opens the font browser with request code 100; the "exit" callback sends the chosen path
     * String to SetMenuViewText, and "open" and "cancel" go to Blank.
     */
    public void OpenFontDialog(){
        if(menuDesignDir != null)
            menuDesignDir.clear();
        CEOSDoc.starViewType = CEOSDoc.START_SELECT;
        CEOSDoc.startFont=null;
        menuFontDir = new HashMap<String, ActionCallback>();
        menuFontDir.put("open",new ActionCallback(this,"Blank"));
        menuFontDir.put("exit",new ActionCallback(this,"SetMenuViewText", String.class));
        menuFontDir.put("cancel",new ActionCallback(this,"Blank"));
        try {
            startActivityForResult(new Intent(this, FontDirNoTabActivity.class), 100);
        }catch (Exception e){
            FileUtils.AddToLog(e);
        }
    }
    /**
     * Does nothing when the text tool is already active. Leaving the select tool removes the
     * stitches-info click listener, and the cast below relies on SetTextTool installing a
     * CEOSTextAction. A null path switches tools without loading a font.
     */
    public void SetMenuViewText(String path){
        CEOSViewActions tool = eosView.GetActionTool();
        if(tool != null && tool.type == CEOSViewActions.Type.TEXT) {
            //Ignore
        }else{
            if(tool != null && tool.type == CEOSViewActions.Type.SELECT) {
                LinearLayout luStitchesText = (LinearLayout)findViewById(R.id.luStitchesText);
                luStitchesText.setOnClickListener(null);
            }
            eosView.SetTextTool();
            CEOSTextAction aText = (CEOSTextAction)eosView.GetActionTool();
            if(path != null)
                aText.Load(path);
            //--
            menuSelect.setVisibility(View.GONE);
            menuLettering.setVisibility(View.VISIBLE);
            menuLettering.Init();
            // The input fragment is created and shown later, through the root handler with a delay
            // argument of 100. It goes to dialogInputText, which showFragment lets through even
            // while a dialog is open.
            AGlobals.rootHandler.Send(new Runnable() {
                @Override
                public void run() {
                    inputDialog = new InputFragment();
                    showFragment(inputDialog, R.id.dialogInputText, null);
                }
            }, 100);

        }
    }
    //-----------------------------
    public void PasteDesign(String path){
        // Painting is locked while the paste runs. Any exception from Paste is swallowed, and the
        // unlock is skipped if the current view was cleared in the meantime.
        CEOSDoc.cuurentView.LockPaint(true);
        try {
            CEOSDoc.Paste(path);
        }catch (Exception e){}
        if(CEOSDoc.cuurentView != null)
            CEOSDoc.cuurentView.LockPaint(false);
    }
    //-------------------------------------------------
    public void RefreshBlockList(){
        // Redraws every row; no finer change notice is given.
        adapterBlockList.notifyDataSetChanged();
    }
    /**
     * Each press removes one layer: it is ignored while input is ignored, a capture is locked or
     * the tool is locked; otherwise it hides the dialog, returns to the select tool, hides the
     * settings bar, cancels object editing, ends stitch editing or closes a custom bar. In the
     * select action it posts ExitDlg. When no case applies, or fNoCheck is set, it falls through
     * to teardown.
     */
    @Override
    public void onBackPressed() {
        CEOSViewActions tool = eosView.GetActionTool();
        if(!fNoCheck){
            if(viewBlockList == null || eosView == null) return;
            if(fIgnoreMouse) return;
            if(lockedCapture != null) return;
            //----
            if(tool != null && tool.fLocl) return;
            //--
            if(dialog != null){
                DialogHide();
                return;
            }

            if(tool != null && tool.type != CEOSViewActions.Type.SELECT){
                SetMenuViewSelect();
                return;
            }
            if(dialogBarEmbParam.IsVisible()){
                dialogBarEmbParam.Hide();
                return;
            }
            if(eosView.IsObjectsEdit()){
                eosView.CancelObjectsEdit();
                return;
            }
            if(tool.IsEditStitchTool()){
                tool.EndEditStitchTool();
                return;
            }
            if(CloseCustomBar())
                return;
            if(tool instanceof CEOSSelectAction){
                // ExitDlg runs later from the root handler, not inside this back-press call; the
                // activity is only torn down by the onBackPressed that ExitDlg posts.
                AGlobals.rootHandler.Send(new Runnable() {
                    @Override
                    public void run() {
                        ExitDlg();
                    }
                });
                return;
            }
        }
        // Teardown closes the tool and the view, detaches the adapter and resets the static
        // CEOSDoc state, so the next open starts in select mode with no file path; fIgnoreMouse is
        // reset only if the close calls complete.
        fIgnoreMouse = true;
        try {
            tool.close();
            eosView.close();
            viewBlockList.setAdapter(null);
            viewBlockList = null;
            eosView = null;
            CEOSDoc.starViewType = CEOSDoc.START_SELECT;
            CEOSDoc.startFont=null;
            CEOSDoc.cuurentView = null;
            fIgnoreMouse = false;
            CEOSDoc.pathname=null;
        } catch (IOException e) {
            FileUtils.AddToLog(e);
        }
        super.onBackPressed();
    }
    //--
    @Override
    protected void onPause() {
        // The timer is stopped while paused; onResume builds a new one.
        if(autosave != null)
            autosave.Stop();
        super.onPause();
    }

    /**
     * The "autosave" preference is an index into App.timeAutosave, and 0 means off. An index of 2
     * picks App.timeAutosave[2] minutes, which CEOSDoc receives as seconds, so 5 minutes becomes
     * 300. The timer is constructed with the name OnTimer and started with 20*1000.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = AGlobals.currentActivity.getSharedPreferences(
                "gr.belvitor.sns", Context.MODE_PRIVATE);
        int index = prefs.getInt("autosave",0);
        if(index>0 && App.timeAutosave.length >index){
            int minutes = App.timeAutosave[index];
            autosave = new CTimer(this,"OnTimer");
            CEOSDoc.InitAutoSave(minutes * 60);
            autosave.Run(20*1000);
        }
    }
    public void OnTimer(){
        // eosView is checked because teardown nulls it while the timer may still fire; the save
        // itself is left to the active tool.
        if(eosView != null){
            CEOSViewActions tool = eosView.GetActionTool();
            if(tool != null)
                tool.OnAutoSave();
        }
    }
    /**
     * Does the same teardown as onBackPressed, with no UI checks, and also clears onexit before
     * finishing.
     */
    public void FireClose(){
        if(autosave != null)
            autosave.Stop();
        CEOSViewActions tool = eosView.GetActionTool();
        try {
            if(tool != null)
                tool.close();
            if(eosView != null)
                eosView.close();
            viewBlockList.setAdapter(null);
            viewBlockList = null;
            eosView = null;
            CEOSDoc.starViewType = CEOSDoc.START_SELECT;
            CEOSDoc.startFont=null;
            CEOSDoc.cuurentView = null;
            fIgnoreMouse = false;
            CEOSDoc.pathname=null;
            onexit=null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
    public void finish(){
        // The CEOSDoc autosave is ended only when a timer existed; the static instance is cleared
        // on every finish.
        if(autosave != null) {
            autosave.Stop();
            CEOSDoc.endAutoSave();
        }
        autosave = null;
        instance = null;
        super.finish();
    }
    //--
    void ExitDlg(){
        // Result 2 of the modal exit dialog resumes autosave and keeps the screen open. Result 1
        // saves first, and any other result goes straight on. fNoCheck then makes the posted
        // onBackPressed, with a delay argument of 500, tear down without checks.
        try {
            if(autosave != null)
                autosave.Stop();
            DialogExit dlg = new DialogExit(this);
            int res = dlg.DoModal();
            if(res == 2){
                if(autosave != null)
                    autosave.Run();
                return;
            }
            if(res == 1){
                OnSave();
            }
            fNoCheck = true;
            AGlobals.rootHandler.Send(new Runnable() {
                @Override
                public void run() {
                    ViewActivity.this.onBackPressed();
                }
            },500);
        }catch (Exception e){
            FileUtils.AddToLog(e);
        }
    }
    //--
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // All touches are swallowed while the tool is missing or locked. With no dialog, or only
        // the ruler, touches go to the input panel, then the block list, then a visible bottom
        // menu, each hit-tested on a screen rect widened by touchSlop; if rect.left is 100 and
        // slop 8, x = 92 still hits. Otherwise normal dispatch runs. Any exception also falls back
        // to normal dispatch.
        try {
            int pointerIndex = event.getActionIndex();
            float x = event.getRawX();
            float y = event.getRawY();
            CEOSViewActions tool = eosView.GetActionTool();
            if(tool == null || tool.fLocl) return true;
            if(dialog == null || dialog instanceof PopupDialogInfoRuler){
                int [] pos = new int[2];
                if(inputDialog != null){
                    inputContainer.getLocationOnScreen(pos);
                    Rect rect = inputContainer.GetScreenRect();
                    if((x < rect.left - AGlobals.touchSlop)|| y < rect.top - AGlobals.touchSlop || (x > rect.right + AGlobals.touchSlop)|| y > rect.bottom + AGlobals.touchSlop ){
                    }else{
                        return super.dispatchTouchEvent(event,inputContainer);
                    }
                }
                //----
                blockListLayout.getLocationOnScreen(pos);
                Rect rect = blockListLayout.GetScreenRect();
                if((x < rect.left - AGlobals.touchSlop)|| y < rect.top - AGlobals.touchSlop || (x > rect.right + AGlobals.touchSlop)|| y > rect.bottom + AGlobals.touchSlop ){
                }else{
                    return super.dispatchTouchEvent(event,blockListLayout);
                }
                //---
                LinearLayout menu = (LinearLayout)findViewById(R.id.bottom_select_menu);
                menu.getLocationOnScreen(pos);
                //--
                if((menu.getVisibility() == View.VISIBLE) && super.DispatchTouchEvent(event,menu))
                    return true;
                //---
                return super.dispatchTouchEvent(event);
            }else {
                int [] pos = new int[2];
                dialogContainer.getLocationOnScreen(pos);
                Rect rect = dialogContainer.GetScreenRect();
                // With another dialog open, touches inside its widened panel go to the panel;
                // everything outside is handled below.
                if((x >= rect.left - AGlobals.touchSlop)&& y >= rect.top - AGlobals.touchSlop && (x <= rect.right + AGlobals.touchSlop)&& y <= rect.bottom + AGlobals.touchSlop ){
                    return super.dispatchTouchEvent(event,dialogContainer);
                }else{
                    if(lockedCapture != null){
                        // A locked capture is released by sending an ACTION_UP copy of the event,
                        // which is recycled after, and the touch is consumed.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_UP);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        lockedCapture = null;
                        return true;
                    }
                    View appBar = findViewById(R.id.AppBar);
                    // Touches above the AppBar's bottom still reach the toolbar; of the remaining
                    // outside touches, only ACTION_DOWN hides the dialog, and the rest are
                    // swallowed.
                    if(y <  appBar.getBottom())
                        return super.dispatchTouchEvent(event);
                    if((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN)  return true;
                    DialogHide();
                    return true;
                }
            }
        }catch (Exception e){
            return super.dispatchTouchEvent(event);
        }
    }
    public void OnSave() {
        // Level 0 only shows the upgrade toast. Autosave is paused while the modal save dialog
        // runs and resumed afterwards whatever the result.
        if(MainActivity.currentLevel == 0){
            Toast.makeText(this,R.string.upgrade,Toast.LENGTH_LONG).show();
            return;
        }
        if(autosave != null)
            autosave.Stop();
        SaveDesign dlg = new SaveDesign();
        int res = dlg.DoModal();
        if(res == 1){
            String fileName;
            String type = dlg.format;
            // A chosen path containing App.sewDir is written as is and may overwrite a file; any
            // other save goes to the default path.
            if(dlg.path != null && dlg.path.contains(App.sewDir))
                fileName = dlg.path+"/"+dlg.result+type;
            else {
                fileName = App.defaultPath + "/" + dlg.result + type;
                // The counter reaches 1 before the loop, so "rose" with type T becomes rose(1)T,
                // then rose(2)T, until an unused name is found.
                int i=0;
                i++;
                while (new File(fileName).exists()) {
                    fileName = App.defaultPath + "/" + dlg.result + "(" + i + ")" + type;
                    i++;
                }
            }
            byte b[][] = new byte[2][1];
            CEOSDoc.SaveSewNet(fileName, b);
            String pathFiles = App.fileNew;
            // Files under the default path are logged in App.fileNew by relative name, for example
            // "/rose(1)T", along with the same name plus ".png".
            if(fileName.contains(App.defaultPath)) {
                fileName = fileName.replace(App.defaultPath, "");
                FileUtils.AddTextLine(pathFiles, fileName);
                FileUtils.AddTextLine(pathFiles, fileName + ".png");
            }
        }
        if(autosave != null)
            autosave.Run();
    }
    public void OnShare() {
        // Same level gate and autosave pause as OnSave.
        if(MainActivity.currentLevel == 0){
            Toast.makeText(this,R.string.upgrade,Toast.LENGTH_LONG).show();
            return;
        }
        if(autosave != null)
            autosave.Stop();
        try {
            String names[] = CEOSDoc.GetFileNameAndPath();
            // mkdir creates only the last directory, so the cache directory must already exist.
            File dir = new File(getCacheDir() + App.sewDir);
            if (!dir.exists()) dir.mkdir();
            // A temp file is used only to get a unique name: createTempFile with a null suffix
            // adds ".tmp", which is stripped ("…/xxx123.tmp" becomes "…/xxx123") before the file
            // is deleted.
            File des = File.createTempFile("xxx", null, dir);
            String path = des.getAbsolutePath();
            int i = path.lastIndexOf('.');
            if(i>0){
                path = path.substring(0,i);
            }
            des.delete();
            // The design is saved under the third element of GetFileNameAndPath, and the zip below
            // expects that file and the same name plus ".png".
            CEOSDoc.SaveSew(path + names[2],512,512);
            //--
            File files[] = {
                    new File(path + names[2]),
                    new File(path+names[2]+".png")};
            // A failed zip resumes autosave and returns without sharing.
            if(!FileUtils.Zip(path+".zip",files)) {
                if(autosave != null)
                    autosave.Run();
                return;
            }
            des = new File(path+".zip");
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws, which the catch below swallows.
            Uri contentUri = FileProvider.getUriForFile(this, "gr.belvitor.sns.fprovider", des);
            if(contentUri != null){
                Intent objIntent = new Intent();
                objIntent.setAction(Intent.ACTION_SEND);
                objIntent.putExtra(Intent.EXTRA_SUBJECT, "Spark embroidery");
                objIntent.setType("application/octet-stream");
                objIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooser = Intent.createChooser(objIntent, null);
                // Each package that resolves the chooser intent is granted read and write access
                // to the zip's content URI before the chooser starts.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivity(chooser);
            }
        }catch (Exception ex){
            ex.fillInStackTrace();
        }
        if(autosave != null)
            autosave.Run();
    }

    //--
    public void OpenResizeDialog() {
        // These open methods all go through showFragment, so they wait for the settings bar or the
        // current dialog to hide first.
        showFragment(new ResizeDlgFragment(),R.id.dialogContainer,null);
    }

    public void OpenLetteringAligmentDialog() {
        showFragment(new MenuAligmentDlgFragment(),R.id.dialogContainer,null);
    }

    public void OpenLetteringColorDialog() {
        // Lettering color reuses the general color dialog.
        OpenSelectColorDialog();
    }

    public void OpenLetteringAdvancedEditDialog() {
        showFragment(new FragmentAdvancedEdit(),R.id.dialogContainer,null);
    }
    public void OpenSelectColorDialog() {
        showFragment(new SelectColorDlgFragment(),R.id.dialogContainer,null);
    }

    public void OpenLetteringFramesDialog() {
        showFragment(new MenuFrameDlgFragment(),R.id.dialogContainer,null);
    }

    public void OpenRepeatDialog() {
        showFragment(new RepeatDlgFragment(),R.id.dialogContainer,null);
    }

    public void OpenMenuHoopsDialog() {
        showFragment(new MenuHoopsDlgFragment(),R.id.dialogContainer,null);
    }

    public void OpenMenuViewDialog() {
        showFragment(new MenuViewDlgFragment(),R.id.dialogContainer,null);
    }
    public void OpenMenuScreenDialog() {
        showFragment(new MenuGridCenterHoopDlgFragment(),R.id.dialogContainer,null);
    }

    public void OpenFabricDlg() {
        showFragment(new FabricDlgFragment(),R.id.dialogContainer,null);
    }

    /**
     * No-op target for the "open" and "cancel" browser callbacks.
     */
    public void Blank() {
    }
    public void OpenListEditToolDlg(SelectedBlockIcon icon) {
        // Unlike the other open methods, the list dialogs do nothing while any dialog is open,
        // rather than replacing it.
        if(dialog != null)
            return;
        showFragment(new FragmentListEditTool(icon),R.id.dialogContainer,null);
    }
    public void OpenListSelectedDlg(SelectedBlockIcon icon) {
        if(dialog != null)
            return;
        showFragment(new FragmentListSelected(icon),R.id.dialogContainer,null);
    }
    public void OpenListGroupSelectedDlg(ArrayList<SelectedBlockIcon> list) {
        if(dialog != null)
            return;
        showFragment(new FragmentListGroupSelected(list),R.id.dialogContainer,null);
    }

    public void OpenStitchColorsDlg() {
        showFragment(new StitchColorsDlgFragment(),R.id.dialogContainer,null);
    }
    public void dismissFragment(Fragment fragment) {
        super.dismissFragment(fragment);
    }
    /**
     * Three routes: a visible settings bar is hidden and the show runs from its hide action; with
     * no dialog, or for the input panel, it shows at once; otherwise, if dialogContainer is not
     * locked, the show is queued after the panel hides. A locked panel drops the request.
     */
    public void showFragment(final Fragment fragment, final int container, final Bundle args) {
        if(dialogBarEmbParam.IsVisible()) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    _showFragment(fragment, container, args);
                }
            };
            dialogBarEmbParam.AddOnHideAction(action);
            dialogBarEmbParam.Hide();
        }else if (dialog == null || container == R.id.dialogInputText) {
            _showFragment(fragment, container, args);
        } else if(!dialogContainer.IsLock()){
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    _showFragment(fragment, container, args);
                }
            };
            // _showFragment still refuses while dialog is non-null, so the queued show succeeds
            // only if the hide path has cleared dialog.
            dialogContainer.AddOnHideAction(action);
            dialogContainer.Hide();
        }
    }

    /**
     * The input panel never takes the dialog slot; any other container fills the slot, or nothing
     * happens when it is already taken.
     */
    public void _showFragment(Fragment fragment, int container, Bundle args) {
        if (container == R.id.dialogInputText){
            //--
        }else if (dialog != null)
            return;
        else
            dialog = fragment;
        super.showFragment(fragment,container,args);
    }
    public void DialogHide() {
        // Only starts the panel's hide; dialog stays set until CloseDialog runs.
        if(dialog == null) return;
        dialogContainer.Hide();
    }
    public void CloseDialog() {
        // The dialog's result runnable is read before dismissal and handed to the tool once the
        // slot is cleared and the panel reset. On an exception the slot is still cleared, so later
        // dialogs can open.
        if(dialog == null) return;
        try {
            Runnable action = null;
            if(dialog instanceof IResultFragmentDlg)
                action = ((IResultFragmentDlg)dialog).GetResult();
            AGlobals.ShowKeyboard(false);
            dismissFragment(dialog);
            dialog = null;
            dialogContainer.setTranslationX(0);
            //-----
            CEOSViewActions tool = eosView.GetActionTool();
            if(tool != null && action != null)
                tool.Run(action);
            //--
            eosView.Invalidate();
        } catch (Exception e) {
            FileUtils.AddToLog(e);
            dialog = null;
            dialogContainer.setTranslationX(0);
            eosView.Invalidate();
        }
    }

    /**
     * Button rules by level: 1 disables edit, create_text and duplicate; 2 enables only
     * create_text; 3 enables all three; any other level, 0 included, disables all three. Missing
     * buttons are skipped, and a NullPointerException is swallowed.
     */
    public void applyLevel() {
        //Level
        try {
            switch (MainActivity.currentLevel) {
                case 1: {
                    CMenuButton edit = (CMenuButton) menuSelect.findViewById(R.id.edit);
                    if (edit != null)
                        edit.Enable(false);
                    CMenuButton create_text = (CMenuButton) menuSelect.findViewById(R.id.create_text);
                    if (create_text != null)
                        create_text.Enable(false);
                    CMenuButton duplicate = (CMenuButton) menuSelect.findViewById(R.id.duplicate);
                    if (duplicate != null)
                        duplicate.Enable(false);
                }
                break;
                case 2: {
                    CMenuButton edit = (CMenuButton) menuSelect.findViewById(R.id.edit);
                    if (edit != null)
                        edit.Enable(false);
                    CMenuButton create_text = (CMenuButton) menuSelect.findViewById(R.id.create_text);
                    if (create_text != null)
                        create_text.Enable(true);
                    CMenuButton duplicate = (CMenuButton) menuSelect.findViewById(R.id.duplicate);
                    if (duplicate != null)
                        duplicate.Enable(false);
                }
                break;
                case 3: {
                    CMenuButton edit = (CMenuButton) menuSelect.findViewById(R.id.edit);
                    if (edit != null)
                        edit.Enable(true);
                    CMenuButton create_text = (CMenuButton) menuSelect.findViewById(R.id.create_text);
                    if (create_text != null)
                        create_text.Enable(true);
                    CMenuButton duplicate = (CMenuButton) menuSelect.findViewById(R.id.duplicate);
                    if (duplicate != null)
                        duplicate.Enable(true);
                }
                break;
                default:
                    CMenuButton edit = (CMenuButton) menuSelect.findViewById(R.id.edit);
                    if (edit != null)
                        edit.Enable(false);
                    CMenuButton create_text = (CMenuButton) menuSelect.findViewById(R.id.create_text);
                    if (create_text != null)
                        create_text.Enable(false);
                    CMenuButton duplicate = (CMenuButton) menuSelect.findViewById(R.id.duplicate);
                    if (duplicate != null)
                        duplicate.Enable(false);
                    break;
            }
        }catch (NullPointerException e){}
    }

    public void showBuyMessage() {
        Toast.makeText(this,getResources().getText(R.string.upgrade),Toast.LENGTH_LONG).show();
    }

    /**
     * Attached to luStitchesText in OnStartMenuView and removed when the text tool starts; it
     * opens the design info dialog with the clicked view's context.
     */
    class OpenDesignInfoListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new DesignInfoAlertDlg(v.getContext()).show();
        }
    }
}
