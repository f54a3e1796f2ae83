/*
 * Runs the select mode of a CEOSView: it ties the top menu and bottom bar buttons to the On_
 * handlers of this class, passes selection work to native methods, and keeps two optional tools, a
 * stitch edit tool and a redraw tool, that take over the bar while they run. Init wires the top
 * menu once and then calls SetBottomBar, which from then on alone sets iEditMode and rebuilds the
 * bottom bar for one of six layouts. The layout in force decides which handlers are reachable and
 * whether iconList exists. Most handlers take the shared fLocl flag for the time of their work and
 * return at once if it is already set, so a second tap cannot start while another runs. Undo, redo
 * and confirm also lock mouse input and release both the flag and the lock in their catch blocks.
 */
package gr.belvitor.sns.eos;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gr.belvitor.sns.MainActivity;
import gr.belvitor.sns.R;
import gr.belvitor.sns.eos.DialogListSelected.SelectedBlockIcon;

import java.io.IOException;
import java.util.ArrayList;

import lib.common.ActionCallback;
import lib.common.button.CMenuButton;
import lib.common.button.CMenuTogleButton;
import lib.common.button.CSpinButton;
import lib.utils.AGlobals;
import lib.utils.FileUtils;

/**
 * A view action created with Type.SELECT. Its state is iEditMode, iconList and the two tool
 * references, and every handler reads or changes it on the thread that delivers the button
 * callbacks.
 */
public class CEOSSelectAction extends CEOSViewActions {

    boolean fAdvancedSelectStarted = false;
    /**
     * Holds the layout last passed to SetBottomBar. 0 is the start layout with delete and
     * duplicate, and the others are the mode constants below.
     */
    int iEditMode;
    /**
     * Set only while the stitch edit tool runs. On_StitchEdit creates it and DeleteOutlineTool
     * clears it. The outline and edit handlers use it without a null check, so they depend on
     * being wired only in layouts that exist while the tool is set.
     */
    CEOSEditTool edit_tool = null;
    /**
     * Set only while the redraw tool runs. on_redraw_tool sets it and OnCloseCustomBar clears it,
     * and while it is set OnActionCancel does nothing.
     */
    CEOSRedrawTool redraw_tool = null;

    /**
     * The constructor only passes the type, view and activity to the base class. The buttons are
     * wired later, in Init.
     */
    public CEOSSelectAction(CEOSView view, Activity activity) {
        super(Type.SELECT, view, activity);
    }

    /**
     * The native methods from here down run outside Java. The private ones are reached only
     * through the handlers of this class, which also repaint the view after them.
     */
    public native SelectedBlockIcon OnFirstSelect(
            float x,
            float y,
            float fWindowWidth);

    public native void UpdateSelect(SelectedBlockIcon icon);

    private native void OnDeleteSelection();

    public native void DrawSelect(SelectedBlockIcon icon, int n);

    /**
     * Looks up the selectable block at a tap within the given extent in pixels. OnClick takes null
     * to mean no block was hit.
     */
    private native SelectedBlockIcon OnCtrAndClick(float x, float y, float extent);

    private native boolean OnAddPrevBlockSelection();

    private native boolean OnAddNextBlockSelection();

    private native boolean OnAddToMem();

    /**
     * SetBottomBar uses a count above 0 to enable the previous and next selection buttons in the
     * list layout.
     */
    private native int GetNumSelectedBlocks();

    /**
     * Chooses whether the bar opens in the list layout, both in OnSelectObject and in
     * CheckAdvancedSelectMode.
     */
    private native boolean CheckMemBlocksSelect();

    private native boolean OnClearMemBlocks();

    private native void OnDuplicateSelection();

    private native void OnUndo();

    private native void OnRedo();

    /**
     * Nothing happens on start or end. All setup happens in Init and all teardown in close.
     */
    @Override
    public void Start() {

    }

    @Override
    public void End() {

    }

    /**
     * Wires each top menu button to its handler, gated by MainActivity.currentLevel. At level 0
     * save and share are disabled. At levels 1 and 2 duplicate and edit are disabled, and at level
     * 1 create_text is disabled too. For example, level 2 keeps create_text but disables duplicate
     * and edit, while level 0 passes both of the "> 0" checks and so enables duplicate, edit and
     * create_text. A disabled button is never given a callback.
     */
    @Override
    public void Init() {
        // The base class is set up first, and only then are the buttons wired.
        super.Init();

        TextView numStitchesText = (TextView) activity.findViewById(R.id.numStitchesText);
        numStitchesText.setText(AGlobals.ReadString("IDS_DIALOG_STITCHES"));

        CMenuButton menuButton;
        //redo
        menuButton = (CMenuButton) activity.findViewById(R.id.redo);
        // Each handler is named by a string, so these names must stay in step with the On_ method
        // names below.
        menuButton.SetCallback(this, "On_redo");

        //undo
        menuButton = (CMenuButton) activity.findViewById(R.id.undo);
        menuButton.SetCallback(this, "On_undo");

        menuButton = (CMenuButton) activity.findViewById(R.id.saveDes);
        // Both branches look the button up. Only the enabled branch gives it a handler.
        if (MainActivity.currentLevel == 0) {
            menuButton.Enable(false);
        } else {
            menuButton.SetCallback(this, "On_Save");
        }

        //shareDes
        menuButton = (CMenuButton) activity.findViewById(R.id.shareDes);
        if (MainActivity.currentLevel == 0) {
            menuButton.Enable(false);
        } else {
            menuButton.SetCallback(this, "On_Share");
        }

        menuButton = (CMenuButton) activity.findViewById(R.id.paste);
        menuButton.SetCallback(this, "On_paste");

        //resize
        menuButton = (CMenuButton) activity.findViewById(R.id.resize);
        menuButton.SetCallback(this, "On_resize");

        //duplicate
        menuButton = (CMenuButton) activity.findViewById(R.id.duplicate);
        // Duplicate, create_text, ruler and edit are null-checked because they may be missing from
        // the layout. The other buttons found here are used directly.
        if (menuButton != null) {
            menuButton.setVisibility(View.VISIBLE);
            if (MainActivity.currentLevel < 3 && MainActivity.currentLevel > 0) {
                menuButton.Enable(false);
            } else {
                menuButton.SetCallback(this, "On_duplicate");
            }
        }

        //fabric
        menuButton = (CMenuButton) activity.findViewById(R.id.fabric);
        menuButton.SetCallback(this, "On_fabric");

        //colors
        menuButton = (CMenuButton) activity.findViewById(R.id.colors);
        menuButton.SetCallback(this, "On_colors");

        //create_text
        menuButton = (CMenuButton) activity.findViewById(R.id.create_text);
        if (menuButton != null) {
            menuButton.setVisibility(View.VISIBLE);
            if (MainActivity.currentLevel < 2 && MainActivity.currentLevel > 0) {
                menuButton.Enable(false);
            } else {
                menuButton.SetCallback(this, "On_text");
            }
        }

        // Sets up the start bar and sets iEditMode to 0 before the view buttons below are shown.
        SetBottomBar(0);


        //fitToScreen
        menuButton = (CMenuButton) activity.findViewById(R.id.fitToScreen);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.SetCallback(this, "On_fitToScreen");

        //viewMenuButton
        menuButton = (CMenuButton) activity.findViewById(R.id.viewMenuButton);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.SetCallback(this, "On_viewMenuButton");

        //screenView
        menuButton = (CMenuButton) activity.findViewById(R.id.screenView);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.SetCallback(this, "On_screenView");

        //ruler
        menuButton = (CMenuButton) activity.findViewById(R.id.ruler);
        if (menuButton != null) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.SetCallback(this, "On_Ruler");
        }

        //edit
        menuButton = (CMenuButton) activity.findViewById(R.id.edit);
        if (menuButton != null) {
            menuButton.setVisibility(View.VISIBLE);
            if (MainActivity.currentLevel < 3 && MainActivity.currentLevel > 0) {
                menuButton.Enable(false);
            } else {
                menuButton.SetCallback(this, "On_StitchEdit");
            }
        }

    }

    /**
     * Takes an enabled undo button as the sign that the design has changes. If the button is
     * missing, the design counts as unchanged.
     */
    public boolean IsModified() {
        CMenuButton button = (CMenuButton) activity.findViewById(R.id.undo);
        if (button != null && button.IsEnable())
            return true;
        return false;
    }

    @SuppressWarnings("SameParameterValue")
    private void EnableAll(boolean fEnable) {
        CMenuButton menuButton;

        //redo
        menuButton = (CMenuButton) activity.findViewById(R.id.redo);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //undo
        menuButton = (CMenuButton) activity.findViewById(R.id.undo);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //saveDes
        menuButton = (CMenuButton) activity.findViewById(R.id.saveDes);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //shareDes
        menuButton = (CMenuButton) activity.findViewById(R.id.shareDes);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        menuButton = (CMenuButton) activity.findViewById(R.id.paste);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //resize
        menuButton = (CMenuButton) activity.findViewById(R.id.resize);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //duplicate
        menuButton = (CMenuButton) activity.findViewById(R.id.duplicate);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //fabric
        menuButton = (CMenuButton) activity.findViewById(R.id.fabric);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //colors
        menuButton = (CMenuButton) activity.findViewById(R.id.colors);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //create_text
        menuButton = (CMenuButton) activity.findViewById(R.id.create_text);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //fitToScreen
        menuButton = (CMenuButton) activity.findViewById(R.id.fitToScreen);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //viewMenuButton
        menuButton = (CMenuButton) activity.findViewById(R.id.viewMenuButton);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //screenView
        menuButton = (CMenuButton) activity.findViewById(R.id.screenView);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //ruler
        menuButton = (CMenuButton) activity.findViewById(R.id.ruler);
        if (menuButton != null)
            menuButton.Enable(fEnable);

        //edit
        menuButton = (CMenuButton) activity.findViewById(R.id.edit);
        if (menuButton != null)
            menuButton.Enable(fEnable);

    }

    /**
     * Does something only in the list layout. When no memory blocks are left, the bar falls back
     * to layout 0, which also frees iconList. The icon dialog is then opened for a non-null icon
     * whether or not that fallback happened.
     */
    public void CheckAdvancedSelectMode(SelectedBlockIcon icon) {
        if (iEditMode == BLOCK_SELECT_LST) {
            if (!CheckMemBlocksSelect()) {
                SetBottomBar(0);
            }
            if (icon != null) {
                ((ViewActivity) activity).OpenListSelectedDlg(icon);
            }
        }
    }

    /*
    **************************** Advanced SELECT ********************************************
     */
    private static final int BLOCK_SELECT_STITCH = 0x01;
    /**
     * Mode values for iEditMode. They are compared with ==, never masked, so iEditMode holds 0 or
     * exactly one of them.
     */
    private static final int BLOCK_SELECT = 0x04;
    private static final int BLOCK_MEM_SELECT_LST = 0x08;
    private static final int BLOCK_MEM_DEL_LST = 0x10;
    /**
     * BLOCK_SELECT_LST is the only layout in which iconList is kept and in which a long click
     * opens the group dialog.
     */
    private static final int BLOCK_SELECT_LST = 0x80;


    /**
     * Holds the icons of the blocks chosen in the list layout. It is null in every other layout
     * and after _OnClearMemBlocks.
     */
    ArrayList<SelectedBlockIcon> iconList = null;

    /**
     * Rebuilds the bottom bar for iMode. The shared reset runs first: it clears the armed outline
     * insert, restores the default colour of idSpi1, idSpi2 and idSpi3, hides both hole buttons
     * and turns spin mode on. After that, nothing from the previous layout carries over unless a
     * case sets it again. For example, going from BLOCK_SELECT_STITCH to BLOCK_SELECT leaves the
     * hole buttons hidden.
     */
    private void SetBottomBar(int iMode) {

        CSpinButton spinButton;
        insertOutline = false;

        spinButton = (CSpinButton) activity.findViewById(R.id.idSpi3);
        // The mode is stored before the switch, because the switch reads iEditMode rather than
        // iMode.
        iEditMode = iMode;
        spinButton.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));

        final CMenuButton idHoleAdd = (CMenuButton) activity.findViewById(R.id.idHoleAdd);
        idHoleAdd.setVisibility(View.INVISIBLE);
        final CMenuButton idHoleDel = (CMenuButton) activity.findViewById(R.id.idHoleDel);
        idHoleDel.setVisibility(View.INVISIBLE);

        spinButton = (CSpinButton) activity.findViewById(R.id.idSpi1);
        spinButton.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));
        spinButton.SetSpinMode(true);
        spinButton = (CSpinButton) activity.findViewById(R.id.idSpi2);
        spinButton.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));

        spinButton.SetSpinMode(true);
        spinButton = (CSpinButton) activity.findViewById(R.id.idSpi5);
        spinButton.SetSpinMode(true);
        spinButton = (CSpinButton) activity.findViewById(R.id.idRight);
        spinButton.SetSpinMode(true);

        // Creates iconList when the list layout is entered and keeps an existing one. Leaving for
        // any other layout recycles each icon's bitmap and then drops the list.
        if (iMode == BLOCK_SELECT_LST) {

            if (iconList == null) {
                iconList = new ArrayList<>();
            }
        } else {

            if (iconList != null) {
                final int nCount = iconList.size();
                for (int n = 0; n < nCount; n++) {
                    iconList.get(n).initbmp.recycle();
                }
                iconList = null;
            }
        }

        switch (iEditMode) {
            // The start layout puts delete on idLeft and duplicate on idRight. RemoveSpinEdit has
            // already hidden every spin button.
            case 0://Mode_Init
                RemoveSpinEdit(false);
                enableButton(R.id.idLeft, true);
                enableButton(R.id.idRight, true);
                CMenuButton menuLeftBtn = (CMenuButton) activity.findViewById(R.id.idLeft);
                menuLeftBtn.setImageResource(R.drawable.delete_onscreen);
                menuLeftBtn.setVisibility(View.VISIBLE);
                menuLeftBtn.SetCallback(this, "On_delete_selected");
                CMenuButton menuRightBtn = (CMenuButton) activity.findViewById(R.id.idRight);
                menuRightBtn.setImageResource(R.drawable.duplicate_onscreen);
                menuRightBtn.setVisibility(View.VISIBLE);
                menuRightBtn.SetCallback(this, "On_duplicate_selected");

                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi2);
                spinButton.setVisibility(View.INVISIBLE);
                break;

            // The outline layout, used while the edit tool sits on a block that is not a stitch
            // block. It offers outline point insert and delete, stepping to the previous and next
            // block, and the hole buttons, the only layout that shows them.
            case BLOCK_SELECT_STITCH:
                insertOutline = false;
                enableButton(R.id.idLeft, false);
                enableButton(R.id.idRight, false);
                RemoveSpinEdit(false);
                enableButton(R.id.idSpi1, true);
                enableButton(R.id.idSpi2, true);
                enableButton(R.id.idSpi3, true);
                enableButton(R.id.idSpi4, true);

                final CMenuButton idLeft = (CMenuButton) activity.findViewById(R.id.idLeft);
                idLeft.setVisibility(View.INVISIBLE);
                final CMenuButton idSpi1 = (CMenuButton) activity.findViewById(R.id.idSpi1);
                idSpi1.setImageResource(R.drawable.stitchedit_insert);
                idSpi1.SetCallback(this, "On_plus_outline_mode");
                idSpi1.setVisibility(View.VISIBLE);
                final CMenuButton idSpi2 = (CMenuButton) activity.findViewById(R.id.idSpi2);
                idSpi2.setImageResource(R.drawable.stitchedit_deletet);
                idSpi2.SetCallback(this, "On_minus_outline_mode");
                idSpi2.setVisibility(View.VISIBLE);
                final CMenuButton idRight = (CMenuButton) activity.findViewById(R.id.idRight);

                idRight.setImageResource(R.drawable.edit);
                idRight.setVisibility(View.VISIBLE);
                final CSpinButton idSpi3 = (CSpinButton) activity.findViewById(R.id.idSpi3);
                idSpi3.SetCallback(this, "On_prev_block");
                idSpi3.setImageResource(R.drawable.stitchedit_deleteback);
                idSpi3.setVisibility(View.VISIBLE);
                final CSpinButton idSpi4 = (CSpinButton) activity.findViewById(R.id.idSpi4);
                idSpi4.setImageResource(R.drawable.stitchedit_deleteforward);
                idSpi4.SetCallback(this, "On_next_block");
                idSpi4.setVisibility(View.VISIBLE);

                idHoleAdd.setVisibility(View.VISIBLE);
                idHoleAdd.SetCallback(this, "On_add_hole");

                idHoleDel.setVisibility(View.VISIBLE);
                idHoleDel.SetCallback(this, "On_del_hole");
                break;

            // The stitch block layout. It is the same as the outline layout, except that idSpi1
            // and idSpi2 switch the tool into add or delete mode, and the hole buttons stay
            // hidden.
            case BLOCK_SELECT:
                enableButton(R.id.idLeft, false);
                enableButton(R.id.idRight, false);
                RemoveSpinEdit(false);
                enableButton(R.id.idSpi1, true);
                enableButton(R.id.idSpi2, true);
                enableButton(R.id.idSpi3, true);
                enableButton(R.id.idSpi4, true);
                final CMenuButton menuLeftBtn1 = (CMenuButton) activity.findViewById(R.id.idLeft);
                menuLeftBtn1.setVisibility(View.INVISIBLE);
                final CMenuButton menuSpi1 = (CMenuButton) activity.findViewById(R.id.idSpi1);
                menuSpi1.setImageResource(R.drawable.stitchedit_insert);
                menuSpi1.SetCallback(this, "On_plus_edit_mode");
                menuSpi1.setVisibility(View.VISIBLE);
                final CMenuButton menuSpi2 = (CMenuButton) activity.findViewById(R.id.idSpi2);
                menuSpi2.setImageResource(R.drawable.stitchedit_deletet);
                menuSpi2.SetCallback(this, "On_minus_edit_mode");
                menuSpi2.setVisibility(View.VISIBLE);
                final CMenuButton menuRightBtn1 = (CMenuButton) activity.findViewById(R.id.idRight);
                menuRightBtn1.setImageResource(R.drawable.edit);
                menuRightBtn1.setVisibility(View.VISIBLE);

                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi3);
                spinButton.SetCallback(this, "On_prev_block");
                spinButton.setImageResource(R.drawable.stitchedit_deleteback);
                spinButton.setVisibility(View.VISIBLE);
                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi4);
                spinButton.setImageResource(R.drawable.stitchedit_deleteforward);
                spinButton.SetCallback(this, "On_next_block");
                spinButton.setVisibility(View.VISIBLE);
                break;

            // The list layout. idSpi1 deletes, idSpi5 duplicates, idSpi3 stores the selection to
            // memory, and idSpi2 and idRight step the selection backward and forward.
            case BLOCK_SELECT_LST: {
                RemoveSpinEdit(false);
                enableButton(R.id.idSpi3, true);
                enableButton(R.id.idSpi1, true);
                enableButton(R.id.idSpi2, true);
                enableButton(R.id.idSpi5, true);
                enableButton(R.id.idRight, true);

                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi1);
                spinButton.setImageResource(R.drawable.delete_onscreen);
                spinButton.setVisibility(View.VISIBLE);
                spinButton.SetSpinMode(false);
                spinButton.SetCallback(this, "On_delete_selected");
                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi5);
                spinButton.setImageResource(R.drawable.duplicate_onscreen);
                spinButton.setVisibility(View.VISIBLE);
                spinButton.SetSpinMode(false);
                spinButton.SetCallback(this, "On_duplicate_selected");

                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi4);
                spinButton.SetCallback(null, null);
                spinButton.setVisibility(View.INVISIBLE);

                spinButton = (CSpinButton) activity.findViewById(R.id.idLeft);
                spinButton.SetCallback(null, null);
                spinButton.setVisibility(View.INVISIBLE);
                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi4);
                spinButton.SetCallback(null, null);
                spinButton.setVisibility(View.INVISIBLE);

                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi2);

                spinButton.SetCallback(this, "On_select_prev");
                spinButton.setImageResource(R.drawable.stitchedit_deleteback);
                spinButton.setVisibility(View.VISIBLE);
                spinButton.SetSpinMode(true);
                // Prev and next start enabled only when blocks are already selected. For example,
                // with a count of 0 both stay disabled until On_to_mem enables them.
                final int nSelnum = GetNumSelectedBlocks();
                spinButton.Enable(nSelnum > 0);

                spinButton = (CSpinButton) activity.findViewById(R.id.idRight);
                spinButton.setImageResource(R.drawable.stitchedit_deleteforward);
                spinButton.SetCallback(this, "On_select_next");
                spinButton.setVisibility(View.VISIBLE);
                spinButton.SetSpinMode(true);
                spinButton.Enable(nSelnum > 0);

                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi3);
                spinButton.setImageResource(R.drawable.memory);
                spinButton.SetCallback(this, "On_to_mem");
                spinButton.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));
                spinButton.SetSpinMode(false);
                spinButton.setVisibility(View.VISIBLE);
            }
            break;
            // Shows the insert icon on idLeft without a callback and removes idRight from the
            // layout. The spin buttons stay hidden after RemoveSpinEdit.
            case BLOCK_MEM_SELECT_LST: {
                enableButton(R.id.idLeft, false);
                enableButton(R.id.idRight, false);
                RemoveSpinEdit(false);
                final CMenuButton menuIdLeft = (CMenuButton) activity.findViewById(R.id.idLeft);
                menuIdLeft.setImageResource(R.drawable.stitchedit_insert);
                menuIdLeft.SetCallback(null, null);
                menuIdLeft.setVisibility(View.VISIBLE);

                final CMenuButton menuRightBtn2 = (CMenuButton) activity.findViewById(R.id.idRight);
                menuRightBtn2.SetCallback(null, null);
                menuRightBtn2.setVisibility(View.GONE);
            }
            break;

            // The stitch delete layout. idSpi1 and idSpi2 delete stitches to the left and to the
            // right, and idLeft only shows the delete icon.
            case BLOCK_MEM_DEL_LST: {
                RemoveSpinEdit(false);
                enableButton(R.id.idRight, false);
                enableButton(R.id.idLeft, false);
                enableButton(R.id.idSpi2, true);
                enableButton(R.id.idSpi1, true);
                final CMenuButton menuRightBtn3 = (CMenuButton) activity.findViewById(R.id.idRight);
                menuRightBtn3.setVisibility(View.GONE);
                final CMenuButton menuLeftBtn3 = (CMenuButton) activity.findViewById(R.id.idLeft);
                menuLeftBtn3.setImageResource(R.drawable.stitchedit_delete_justicon);
                menuLeftBtn3.setVisibility(View.VISIBLE);

                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi1);
                spinButton.SetCallback(this, "On_minus_delete_mode");
                spinButton.setImageResource(R.drawable.stitchedit_deleteback);
                spinButton.setVisibility(View.VISIBLE);
                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi2);
                spinButton.setImageResource(R.drawable.stitchedit_deleteforward);
                spinButton.SetCallback(this, "On_plus_delete_mode");
                spinButton.setVisibility(View.VISIBLE);
            }
            break;

        }
    }

    /**
     * Wired only in the outline layout, which exists only while edit_tool is set.
     */
    @SuppressWarnings("unused")
    public void On_add_hole() {
        edit_tool.ActionEditInsertHoleFreeForm();
        view._Invalidate();
    }

    @SuppressWarnings("unused")
    public void On_del_hole() {
        edit_tool.ActionEditDeleteHoleFreeForm();
        view._Invalidate();
    }

    /**
     * Arms the insert. The green colour marks it, and the next OnClick in the outline layout
     * places the point, then disarms the insert and restores the colour.
     */
    @SuppressWarnings("unused")
    public void On_plus_outline_mode() {
        CSpinButton spinButton = (CSpinButton) activity.findViewById(R.id.idSpi1);
        spinButton.SetColorUp(Color.GREEN);
        insertOutline = true;
    }

    @SuppressWarnings("unused")
    public void On_minus_outline_mode() {
        edit_tool._DeleteOutlinePoint(0, 0);
        view._Invalidate();
    }

    /**
     * The bar follows the kind of block the tool lands on. A stitch block moves the outline layout
     * (BLOCK_SELECT_STITCH) to BLOCK_SELECT, and the BLOCK_MEM_SELECT_LST and BLOCK_MEM_DEL_LST
     * layouts stay as they are. Any other block forces the outline layout unless it is already
     * shown.
     */
    @SuppressWarnings("unused")
    public void On_next_block() {
        edit_tool.BlockNext();
        if (edit_tool.IsStitchTool()) {
            if (iEditMode == BLOCK_SELECT_STITCH) {
                SetBottomBar(BLOCK_SELECT);
            }
            view._Invalidate();
        } else {
            if (iEditMode != BLOCK_SELECT_STITCH) {
                SetBottomBar(BLOCK_SELECT_STITCH);
            }
            view._Invalidate();
        }
    }

    /**
     * Steps the edit tool back one block and then applies the same bar rule as On_next_block.
     */
    @SuppressWarnings("unused")
    public void On_prev_block() {
        edit_tool.BlockPrev();
        if (edit_tool.IsStitchTool()) {
            if (iEditMode == BLOCK_SELECT_STITCH) {
                SetBottomBar(BLOCK_SELECT);
            }
            view._Invalidate();
        } else {
            if (iEditMode != BLOCK_SELECT_STITCH) {
                SetBottomBar(BLOCK_SELECT_STITCH);
            }
            view._Invalidate();
        }
    }

    /**
     * Extends the selection to the previous block. The memory button idSpi3, not this button,
     * turns green when the native call reports success and goes back to the default colour when it
     * fails.
     */
    @SuppressWarnings("unused")
    public void On_select_prev() {
        if (fLocl)
            return;
        fLocl = true;

        CSpinButton spinButton = (CSpinButton) activity.findViewById(R.id.idSpi3);
        boolean fRet = OnAddPrevBlockSelection();
        if (!fRet) {
            spinButton.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));
        } else {
            spinButton.SetColorUp(Color.GREEN);
        }

        // The flag is released before the repaint, so the repaint does not depend on it.
        fLocl = false;
        view._Invalidate();

    }

    /**
     * Skips the save while any handler holds fLocl or the view is capturing. It holds fLocl during
     * the save so no handler starts halfway through, and repaints only when a save actually
     * happened.
     */
    @Override
    public void OnAutoSave() {
        if (!fLocl && !view.IsCapture()) {
            fLocl = true;
            boolean fSaved = CEOSDoc.OnAutoSave();
            fLocl = false;
            if (fSaved) {
                view._Invalidate();
            }
        }
    }

    /**
     * Mirrors On_select_prev for the next block, with the same colour feedback on idSpi3.
     */
    @SuppressWarnings("unused")
    public void On_select_next() {
        if (fLocl)
            return;
        fLocl = true;
        CSpinButton spinButton = (CSpinButton) activity.findViewById(R.id.idSpi3);
        boolean fRet = OnAddNextBlockSelection();
        if (!fRet) {
            spinButton.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));
        } else {
            spinButton.SetColorUp(Color.GREEN);
        }
        fLocl = false;
        view._Invalidate();

    }

    /**
     * Stores the current selection to memory and colours idSpi3 by the result. Only idSpi2 is
     * checked before prev and next are enabled, because SetBottomBar sets idSpi2 and idRight from
     * the same count. For example, a list layout entered with 0 selected blocks gets both buttons
     * enabled on the first store.
     */
    @SuppressWarnings("unused")
    public void On_to_mem() {
        CSpinButton spinButton = (CSpinButton) activity.findViewById(R.id.idSpi3);
        boolean fRet = OnAddToMem();
        if (!fRet) {
            spinButton.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));
        } else {
            spinButton.SetColorUp(Color.GREEN);
        }
        spinButton = (CSpinButton) activity.findViewById(R.id.idSpi2);
        if (!spinButton.IsEnable()) {
            spinButton.Enable(true);
            spinButton = (CSpinButton) activity.findViewById(R.id.idRight);
            spinButton.Enable(true);
        }
        view._Invalidate();
    }

    /**
     * In the list layout, a tap looks for a block within 100 dp of the tap, converted to pixels.
     * At a display density of 2.0, for example, that is 200 px. A miss returns without any change.
     * In the outline layout with an armed insert, the flag and colour are reset before the point
     * is inserted at the tap. Taps in the other layouts are ignored here.
     */
    @Override
    public void OnClick(float x, float y) {
        if (iEditMode == BLOCK_SELECT_LST) {
            CSpinButton spinButton = (CSpinButton) activity.findViewById(R.id.idSpi3);
            float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, AGlobals.GetDisplayMetrcs());
            SelectedBlockIcon ext = OnCtrAndClick(x, y, offset);
            if (ext == null) {
                return;
            }
            spinButton.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));
            ((ViewActivity) activity).OpenListSelectedDlg(ext);
        } else if (iEditMode == BLOCK_SELECT_STITCH && insertOutline) {
            insertOutline = false;
            final CSpinButton idSpi1 = (CSpinButton) activity.findViewById(R.id.idSpi1);
            idSpi1.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));
            edit_tool._InsertOutlinePoint(x, y);
        }
    }

    /**
     * Clears the memory blocks and their icons first, then hides both select menus and the four
     * view buttons that Init made visible. The base close runs last.
     */
    @Override
    public void close() throws IOException {
        _OnClearMemBlocks();

        LinearLayout top_select_menu;
        LinearLayout bottom_select_menu;
        top_select_menu = (LinearLayout) activity.findViewById(R.id.top_select_menu);
        if (top_select_menu != null)
            top_select_menu.setVisibility(View.GONE);

        bottom_select_menu = (LinearLayout) activity.findViewById(R.id.bottom_select_menu);
        if (bottom_select_menu != null)
            bottom_select_menu.setVisibility(View.GONE);

        CMenuButton button;
        button = (CMenuButton) activity.findViewById(R.id.fitToScreen);
        button.setVisibility(View.INVISIBLE);

        button = (CMenuButton) activity.findViewById(R.id.viewMenuButton);
        button.setVisibility(View.INVISIBLE);

        button = (CMenuButton) activity.findViewById(R.id.screenView);
        button.setVisibility(View.INVISIBLE);

        button = (CMenuButton) activity.findViewById(R.id.ruler);
        button.setVisibility(View.INVISIBLE);

        super.close();
    }

    /**
     * Shows or hides the select menus to match fSelect. It returns false only when a switch out of
     * TRANSFORM is refused. When the top menu already matches fSelect, it returns fSelect at once,
     * so a repeated select returns true and a repeated deselect returns false, with nothing
     * changed.
     */
    @Override
    public boolean OnSelectObject(boolean fSelect, boolean fSkip) {
        LinearLayout top_select_menu = (LinearLayout) activity.findViewById(R.id.top_select_menu);
        boolean fVisible = top_select_menu.getVisibility() == View.VISIBLE;

        // Selecting while in TRANSFORM mode first switches the document mode and refreshes the
        // edit mode button.
        if (fSelect && CEOSDoc.documentMode == CEOSDoc.DocumentMode.TRANSFORM) {
            if (!CEOSDoc.ChangeMode())
                return false;

            CMenuButtonEditMode button = (CMenuButtonEditMode) AGlobals.currentActivity.findViewById(R.id.editMode);
            button.UpdateState();
        }

        if (fSelect == fVisible)
            return fSelect;

        ((ViewActivity) activity).DialogHide();

        LinearLayout bottom_select_menu = (LinearLayout) activity.findViewById(R.id.bottom_select_menu);
        if (top_select_menu != null) {
            top_select_menu.setVisibility(fSelect ? View.VISIBLE : View.GONE);
        }
        // Without the edit tool, the bar opens in the list layout when memory blocks exist and in
        // layout 0 otherwise, and duplicate and fabric stay disabled while a selection is shown.
        // With the tool, the block type picks the layout.
        if (edit_tool == null) {
            if (bottom_select_menu != null && fSelect) {
                SetBottomBar(CheckMemBlocksSelect() ? BLOCK_SELECT_LST : 0);
                CSpinButton spinButton;
                spinButton = (CSpinButton) activity.findViewById(R.id.idSpi3);
                spinButton.SetColorUp(ContextCompat.getColor(activity, R.color.btn_color_up));
            }
            enableButton(R.id.duplicate, !fSelect);
            enableButton(R.id.fabric, !fSelect);

            bottom_select_menu.setVisibility(!fSelect ? View.GONE : View.VISIBLE);
        } else {
            if (fSelect) {
                if (edit_tool.IsStitchTool()) {
                    SetBottomBar(BLOCK_SELECT);
                    bottom_select_menu.setVisibility(View.VISIBLE);
                    view._Invalidate();
                } else {
                    SetBottomBar(BLOCK_SELECT_STITCH);
                    bottom_select_menu.setVisibility(View.VISIBLE);
                    view._Invalidate();
                }
            } else
                bottom_select_menu.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Cancels only when no tool is running and the ruler is off. Memory blocks are cleared before
     * the base cancel and OnEscape. DeleteOutlineTool calls this after clearing edit_tool, so its
     * cancel goes through.
     */
    @Override
    public void OnActionCancel() {
        if (edit_tool == null && !IsLockedMouse() && redraw_tool == null) {
            _OnClearMemBlocks();

            super.OnActionCancel();
            OnEscape();
        }
    }

    /**
     * Runs after the ruler toggle changes and follows its checked state. When checked, it ends the
     * edit tool, disables the block list and shows the ruler bar. When unchecked, it closes the
     * custom bar and enables the list again. In both cases it escapes first and ends by calling
     * the view's LockFromRuler.
     */
    public void On_Ruler() {

        OnEscape();
        if (IsLockedMouse()) {
            ((ViewActivity) activity).EnableBlockList(false);
            DeleteOutlineTool();
            ((ViewActivity) activity).InitCustomBarFromRuler();
        } else {
            ((ViewActivity) activity).CloseCustomBar();
            ((ViewActivity) activity).EnableBlockList(true);
        }
        view.LockFromRuler();

        view.Invalidate();
    }

    /**
     * The checked state of the ruler toggle is the mouse lock, so the lock is on exactly while the
     * ruler is on.
     */
    @Override
    public boolean IsLockedMouse() {
        CMenuTogleButton button = (CMenuTogleButton) activity.findViewById(R.id.ruler);
        return button.GetCheck();
    }

    /**
     * Switches the document mode. Only when the switch succeeds does it close the custom bar, end
     * the edit tool and cancel the selection. The button state is refreshed in both cases, and
     * landing in TRANSFORM clears the memory blocks.
     */
    @Override
    public void On_editMode() {
        if (fLocl)
            return;
        ((ViewActivity) activity).DialogHide();
        fLocl = true;
        if (CEOSDoc.ChangeMode()) {
            ((ViewActivity) activity).CloseCustomBar();
            DeleteOutlineTool();
            OnActionCancel();
        }
        CMenuButtonEditMode button = (CMenuButtonEditMode) activity.findViewById(R.id.editMode);
        button.UpdateState();
        fLocl = false;
        if (CEOSDoc.documentMode == CEOSDoc.DocumentMode.TRANSFORM) {
            _OnClearMemBlocks();
        }
        view.Invalidate();
    }

    /**
     * Clears the native memory blocks and then releases the icon bitmaps. iconList stays null
     * until SetBottomBar enters the list layout again.
     */
    void _OnClearMemBlocks() {
        OnClearMemBlocks();
        if (iconList != null) {
            final int nCount = iconList.size();
            for (int n = 0; n < nCount; n++) {
                iconList.get(n).initbmp.recycle();
            }
            iconList = null;
        }
    }

    /**
     * Adds or removes one icon. An icon with at least one fSel flag set is added if it is not in
     * the list yet, and kept if it is. An icon with no flag set is removed if found. For example,
     * if the list holds the icon at index 2 with all flags false, nDel stays 2 and the icon is
     * removed. With one flag true, nDel is reset to -1 and the list stays as it was.
     */
    public void AddSelection(SelectedBlockIcon ext) {
        final int nCount = iconList.size();
        int k, nDel = -1;
        for (k = 0; k < nCount; k++) {
            if (iconList.get(k).equals(ext)) {
                nDel = k;
                break;
            }
        }

        final int nFlags = ext.fSel.length;
        for (int i = 0; i < nFlags; i++) {
            if (ext.fSel[i]) {
                if (iconList == null) {
                    iconList = new ArrayList<>();
                }
                if (nDel == -1) {
                    iconList.add(ext);
                }
                nDel = -1;
                break;
            }
        }
        if (nDel != -1)
            iconList.remove(nDel);
    }

    /**
     * Uses the same test as OnLongClick, so a long click is taken only when it would open the
     * group dialog.
     */
    public boolean IsLongClickMode() {
        if (iEditMode == BLOCK_SELECT_LST && iconList != null && iconList.size() > 0)
            return true;
        return false;
    }

    public void OnLongClick() {
        if (iEditMode == BLOCK_SELECT_LST && iconList != null && iconList.size() > 0) {
            ((ViewActivity) activity).OpenListGroupSelectedDlg(iconList);
        }
    }

    /*
    **************************** Advanced SELECT ********************************************
     */
    @Override
    public void On_select_cancel() {
        if (fLocl)
            return;
        fLocl = true;
        OnActionCancel();
        _OnClearMemBlocks();
        fLocl = false;
        view.Invalidate();
    }

    @Override
    public void On_select_ok() {
        if (fLocl)
            return;
        try {
            fLocl = true;
            ((ViewActivity) activity).LockMouse(true);

            StitchIt();
            _OnClearMemBlocks();

            ((ViewActivity) activity).LockMouse(false);
            fLocl = false;

            CEOSDoc.CheckDesignPositionAgainstHoop();

            view.Invalidate();
        } catch (Exception e) {
            fLocl = false;
            ((ViewActivity) activity).LockMouse(false);
            view.Invalidate();
        }
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_viewMenuButton() {
        ((ViewActivity) activity).OpenMenuViewDialog();
    }

    /**
     * Fits the view under the guard and then repaints.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_fitToScreen() {//zoomToFit

        if (fLocl)
            return;
        fLocl = true;
        FitToScreen();
        fLocl = false;
        view._Invalidate();
    }

    /**
     * Ends the edit tool and hides any dialog before taking the guard. Memory blocks are cleared
     * before the redo, so none carry over into the changed design. Error handling is the same as
     * in On_select_ok.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_redo() {
        if (fLocl)
            return;
        EndEditStitchTool();
        ((ViewActivity) activity).DialogHide();
        try {
            fLocl = true;
            ((ViewActivity) activity).LockMouse(true);

            _OnClearMemBlocks();

            OnRedo();

            ((ViewActivity) activity).LockMouse(false);
            fLocl = false;

            CEOSDoc.CheckDesignPositionAgainstHoop();

            view.Invalidate();
        } catch (Exception e) {
            fLocl = false;
            ((ViewActivity) activity).LockMouse(false);
            view.Invalidate();
        }
    }

    /**
     * Follows the same order as On_redo: end the tool, hide the dialog, clear memory, then undo,
     * followed by the hoop check on success.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_undo() {
        if (fLocl)
            return;
        EndEditStitchTool();
        ((ViewActivity) activity).DialogHide();
        try {
            fLocl = true;
            ((ViewActivity) activity).LockMouse(true);

            _OnClearMemBlocks();
            OnUndo();

            ((ViewActivity) activity).LockMouse(false);
            fLocl = false;
            CEOSDoc.CheckDesignPositionAgainstHoop();
            view.Invalidate();
        } catch (Exception e) {
            fLocl = false;
            ((ViewActivity) activity).LockMouse(false);
            view.Invalidate();
        }
    }

    /**
     * Cancels the selection and tries to leave TRANSFORM. If the document is still in TRANSFORM,
     * the switch was refused and the paste dialog is not opened. The guard is checked only after
     * the mode work.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_paste() {
        ((ViewActivity) activity).DialogHide();
        OnActionCancel();
        if (CEOSDoc.documentMode == CEOSDoc.DocumentMode.TRANSFORM)
            CEOSDoc.ChangeMode();

        if (CEOSDoc.documentMode == CEOSDoc.DocumentMode.TRANSFORM)
            return;

        ((CMenuButtonEditMode) activity.findViewById(R.id.editMode)).UpdateState();

        if (fLocl)
            return;
        fLocl = true;
        ((ViewActivity) activity).OpenPasteDialog();
        fLocl = false;
    }

    /**
     * Cancels first unless the bar is in layout 0 or the list layout, so in those two the current
     * selection is kept for the resize dialog.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_resize() {
        if (iEditMode != BLOCK_SELECT_LST && iEditMode != 0) {
            OnActionCancel();
        }
        if (fLocl)
            return;
        fLocl = true;
        ((ViewActivity) activity).OpenResizeDialog();
        fLocl = false;
    }

    /**
     * The selection is cancelled even when the guard makes the handler return.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_duplicate() {
        OnActionCancel();
        if (fLocl)
            return;
        fLocl = true;
        ((ViewActivity) activity).OpenRepeatDialog();
        fLocl = false;
    }

    /**
     * The guard is checked but not taken, so the dialog opens only while no other handler holds
     * it.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_screenView() {
        if (fLocl)
            return;
        ((ViewActivity) activity).OpenMenuScreenDialog();
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_fabric() {
        OnActionCancel();
        if (fLocl)
            return;
        fLocl = true;
        ((ViewActivity) activity).OpenFabricDlg();
        fLocl = false;
    }

    /**
     * The visibility of the top select menu decides which colour dialog opens. With no selection
     * shown, the selection is cancelled and the all-colours dialog opens.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_colors() {
        if (fLocl)
            return;
        fLocl = true;
        LinearLayout top_select_menu = (LinearLayout) activity.findViewById(R.id.top_select_menu);
        boolean fSelect = top_select_menu.getVisibility() == View.VISIBLE;
        if (!fSelect) {
            OnActionCancel();
            ((ViewActivity) activity).OpenStitchColorsDlg();//select with all screen colors not only selection
        } else {//select with selection colors
            ((ViewActivity) activity).OpenSelectColorDialog();
        }
        fLocl = false;
    }

    /**
     * Does nothing when AGlobals.fNoText is set. When text is already selected, it clears the view
     * text menu instead of opening the font dialog, and only the font dialog path cancels the
     * selection first.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_text() {
        if (fLocl)
            return;
        fLocl = true;
        ((ViewActivity) activity).DialogHide();

        if (!AGlobals.fNoText) {
            if (CEOSFontTool.IsTextSelected()) {
                ((ViewActivity) activity).SetMenuViewText(null);
            } else {
                OnActionCancel();
                ((ViewActivity) activity).OpenFontDialog();
            }
        }
        fLocl = false;
    }

    /**
     * Deletes under the guard, then checks the design against the hoop before repainting.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_delete_selected() {

        if (fLocl)
            return;
        fLocl = true;
        OnDeleteSelection();
        fLocl = false;
        CEOSDoc.CheckDesignPositionAgainstHoop();
        view.Invalidate();

    }

    /**
     * Duplicates under the guard. Unlike delete, it does no hoop check afterwards.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_duplicate_selected() {

        if (fLocl)
            return;
        fLocl = true;
        OnDuplicateSelection();
        fLocl = false;
        view.Invalidate();
    }

    /**
     * With the ruler on, unchecking it and calling On_Ruler takes the unchecked branch, which
     * closes the custom bar and enables the block list again. With a redraw tool, its callback is
     * detached before End and close, a close failure is only logged, and then the reference is
     * dropped.
     */
    @Override
    public void OnCloseCustomBar() {

        if (IsLockedMouse()) {
            CMenuTogleButton button = (CMenuTogleButton) activity.findViewById(R.id.ruler);
            button.SetCheck(false);
            On_Ruler();
        }
        if (redraw_tool != null) {
            redraw_tool.onMessage.SetCallback(null, null);
            redraw_tool.End();
            try {
                redraw_tool.close();
            } catch (IOException e) {
                FileUtils.AddToLog(e);
            }
            ((ViewActivity) activity).EnableBlockList(true);
            redraw_tool = null;
            view.Invalidate();
        }
    }

    /**
     * Toggles the redraw tool. The first call ends the edit tool, disables the block list and
     * starts a new tool. If Start returns false, the list is enabled again and the tool is
     * dropped. When a tool is already running, the call closes the custom bar instead.
     */
    public void on_redraw_tool() {
        if (redraw_tool == null) {
            DeleteOutlineTool();
            ((ViewActivity) activity).EnableBlockList(false);
            redraw_tool = new CEOSRedrawTool(view);
            if (redraw_tool.Start()) {
                // The close callback points back to OnCloseCustomBar, which tears the tool down.
                redraw_tool.callbacks.onClose = new ActionCallback(this, "OnCloseCustomBar");
                ((ViewActivity) activity).InitCustomBarFromRedraw(redraw_tool.callbacks);
            } else {
                ((ViewActivity) activity).EnableBlockList(true);
                redraw_tool = null;
            }
        } else
            ((ViewActivity) activity).CloseCustomBar();
    }

    /**
     * Requires redraw_tool to be set. It rewinds the tool and repaints the whole view.
     */
    public void on_redraw_ToStart() {
        redraw_tool.ToStart();
        view.Invalidate();
    }

    /**
     * Requires redraw_tool to be set. After moving to the end, only the redraw tool drawing is
     * refreshed, not the whole view.
     */
    public void on_redraw_ToEnd() {
        redraw_tool.ToEnd();
        view.DrawRedrawTool();
    }

    @Override
    public boolean IsRedrawTool() {
        return redraw_tool != null;
    }

    /*
     *  StitchEdit Tool
     */
    void EditToolEnable(boolean fEnable) {
        enableButton(R.id.resize, !fEnable);
        enableButton(R.id.duplicate, !fEnable);
        enableButton(R.id.fabric, !fEnable);
        enableButton(R.id.create_text, !fEnable);
        enableButton(R.id.edit, !fEnable);
        enableButton(R.id.paste, !fEnable);

        if (!fEnable) {
            SetBottomBar(0);
            CMenuButton button = (CMenuButton) activity.findViewById(R.id.select_cancel);
            button.SetCallback(this, "On_select_cancel");
            button = (CMenuButton) activity.findViewById(R.id.select_ok);
            button.SetCallback(this, "On_select_ok");
        } else {
            CMenuButton button = (CMenuButton) activity.findViewById(R.id.select_ok);
            button.SetCallback(this, "On_outline_ok");
            button = (CMenuButton) activity.findViewById(R.id.select_cancel);
            button.SetCallback(this, "On_outline_cancel");
        }
    }

    @Override
    public boolean IsEditStitchTool() {
        return edit_tool != null;
    }

    /**
     * Uses the same 100 dp search extent as OnClick, but asks the edit tool. It returns true only
     * when a block was hit and its dialog opened.
     */
    @Override
    public boolean SelectEditBlock(int x, int y) {
        if (IsEditStitchTool()) {
            float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, AGlobals.GetDisplayMetrcs());
            SelectedBlockIcon ext = edit_tool.OnCtrAndClick(x, y, offset);
            if (ext == null) {
                return false;
            }

            ((ViewActivity) activity).OpenListEditToolDlg(ext);
            return true;
        }
        return false;
    }

    /**
     * Requires edit_tool to be set, since the index is passed straight to it.
     */
    public void SelectBlock(long idx) {
        edit_tool._SelectBlock(idx);
    }

    @Override
    public void EndEditStitchTool() {
        DeleteOutlineTool();
    }

    /**
     * Does something only when no tool is running. It clears memory and forces SELECT mode before
     * creating the tool. If CreateInstance returns null, no buttons change and only the view is
     * repainted.
     */
    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    public void On_StitchEdit() {
        if (edit_tool == null) {
            _OnClearMemBlocks();
            CEOSDoc.documentMode = CEOSDoc.DocumentMode.SELECT;
            CMenuButtonEditMode button = (CMenuButtonEditMode) activity.findViewById(R.id.editMode);
            button.UpdateState();

            edit_tool = CEOSEditTool.CreateInstance();
            if (edit_tool != null) {
                edit_tool.Start();
                EditToolEnable(true);
                ((ViewActivity) activity).EnableBlockList(false);
            }
            view.Invalidate();
        }
    }

    /**
     * Applies the tool's changes and hides both menus. edit_tool stays set, so the tool keeps
     * running until DeleteOutlineTool.
     */
    @SuppressWarnings("unused")
    public void On_outline_ok() {
        if (edit_tool != null) {
            edit_tool.StitchIt();

            LinearLayout top_select_menu = (LinearLayout) activity.findViewById(R.id.top_select_menu);
            if (top_select_menu != null)
                top_select_menu.setVisibility(View.GONE);
            LinearLayout bottom_select_menu = (LinearLayout) activity.findViewById(R.id.bottom_select_menu);
            if (bottom_select_menu != null)
                bottom_select_menu.setVisibility(View.GONE);

            view.Invalidate();
        }
    }

    /**
     * Cancels the tool's changes and hides both menus. As with OK, the tool itself is not ended
     * here.
     */
    @SuppressWarnings("unused")
    public void On_outline_cancel() {
        if (edit_tool != null) {
            edit_tool.Cancel();

            LinearLayout top_select_menu = (LinearLayout) activity.findViewById(R.id.top_select_menu);
            if (top_select_menu != null)
                top_select_menu.setVisibility(View.GONE);
            LinearLayout bottom_select_menu = (LinearLayout) activity.findViewById(R.id.bottom_select_menu);
            if (bottom_select_menu != null)
                bottom_select_menu.setVisibility(View.GONE);

            view.Invalidate();
        }
    }

    /**
     * Cancel runs before End so pending edits are dropped before the tool stops. The button
     * handlers are restored before the tool is closed and the reference cleared, and then the
     * selection is cancelled. A close failure is only logged.
     */
    private void DeleteOutlineTool() {
        if (edit_tool != null) {
            edit_tool.Cancel();
            edit_tool.End();

            EditToolEnable(false);
            ((ViewActivity) activity).EnableBlockList(true);

            LinearLayout top_select_menu = (LinearLayout) activity.findViewById(R.id.top_select_menu);
            if (top_select_menu != null)
                top_select_menu.setVisibility(View.GONE);
            LinearLayout bottom_select_menu = (LinearLayout) activity.findViewById(R.id.bottom_select_menu);
            if (bottom_select_menu != null)
                bottom_select_menu.setVisibility(View.GONE);

            try {
                edit_tool.close();
            } catch (IOException e) {
                FileUtils.AddToLog(e);
            }
            edit_tool = null;
            OnActionCancel();
            view.Invalidate();
        }
    }

    // Disables, clears and hides the spin buttons of the bottom bar
    private void RemoveSpinEdit(boolean fFull) {
        CSpinButton button = (CSpinButton) activity.findViewById(R.id.idSpi1);
        if (button.getVisibility() != View.GONE) {
            enableButton(R.id.idSpi1, false);
            button.setImageBitmap(null);
            button.SetCallback(null, null);
            button.setVisibility(View.GONE);
        }
        button = (CSpinButton) activity.findViewById(R.id.idSpi2);
        if (button.getVisibility() != View.GONE) {
            enableButton(R.id.idSpi2, false);
            button.setImageBitmap(null);
            button.SetCallback(null, null);
            button.setVisibility(View.GONE);
        }
        button = (CSpinButton) activity.findViewById(R.id.idSpi3);
        if (button.getVisibility() != View.GONE) {
            enableButton(R.id.idSpi3, false);
            button.setImageBitmap(null);
            button.SetCallback(null, null);
            button.setVisibility(View.GONE);
        }
        button = (CSpinButton) activity.findViewById(R.id.idSpi4);
        if (button.getVisibility() != View.GONE) {
            enableButton(R.id.idSpi4, false);
            button.setImageBitmap(null);
            button.SetCallback(null, null);
            button.setVisibility(View.GONE);
        }
        button = (CSpinButton) activity.findViewById(R.id.idSpi5);
        if (button.getVisibility() != View.GONE) {
            enableButton(R.id.idSpi5, false);
            button.setImageBitmap(null);
            button.SetCallback(null, null);
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Save and share run under the guard and repaint afterwards. Init gives them a callback only
     * when currentLevel is not 0.
     */
    public void On_Save() {
        if (fLocl)
            return;
        fLocl = true;
        ((ViewActivity) activity).OnSave();
        fLocl = false;
        view.Invalidate();
    }

    public void On_Share() {
        if (fLocl)
            return;
        fLocl = true;
        ((ViewActivity) activity).OnShare();
        fLocl = false;
        view.Invalidate();
    }

    /**
     * The bar switches to the memory select layout before the tool enters add mode.
     */
    @SuppressWarnings("unused")
    public void On_plus_edit_mode() {
        // BLOCK_MEM_SELECT_LST and MODE_STITCH_ADD are both 0x08.
        SetBottomBar(BLOCK_MEM_SELECT_LST);
        edit_tool.SetStitchMode(CEOSEditTool.MODE_STITCH_ADD);
    }

    /**
     * The bar switches to the delete layout, whose arrows lead to On_minus_delete_mode and
     * On_plus_delete_mode.
     */
    @SuppressWarnings("unused")
    public void On_minus_edit_mode() {
        // BLOCK_MEM_DEL_LST and MODE_STITCH_DEL are both 0x10.
        SetBottomBar(BLOCK_MEM_DEL_LST);
        edit_tool.SetStitchMode(CEOSEditTool.MODE_STITCH_DEL);
    }

    @SuppressWarnings("unused")
    public void On_minus_delete_mode() {
        // The back-arrow button deletes to the left; On_plus_delete_mode, the forward arrow,
        // deletes to the right.
        edit_tool.DeleteStitch(CEOSEditTool.MODE_STITCH_DEL_LEFT);
        view._Invalidate();
    }

    @SuppressWarnings("unused")
    public void On_plus_delete_mode() {
        edit_tool.DeleteStitch(CEOSEditTool.MODE_STITCH_DEL_RIGHT);
        view._Invalidate();
    }
}
