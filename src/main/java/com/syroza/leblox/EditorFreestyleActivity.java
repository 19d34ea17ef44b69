/*
 * Runs an editor screen that embeds a UnityPlayer, drives it through UnityManager calls, and
 * reacts to string messages that arrive on the application bus. onCreate picks or builds the
 * BloxModel, starts the editor level, and wires up the tool bar, the colour drops, the selection
 * menu and the right-hand drawer. The bus then chains LevelLoaded into loading the blox data, and
 * BloxLoaded into choosing the starting tool. Saving is a chain of events: a 290x290 capture, then
 * a 640x640 capture, then a BloxData- message whose payload and the two PNG files are written into
 * the model and stored through BloxManager. The click handlers, the bus handler and the drawer
 * fragments' callbacks share state through currentSelectionTool, selectedTool, isExpertMode,
 * canBeSave, isSaveAs and currentCaptureStep.
 */
package com.syroza.leblox;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class EditorFreestyleActivity extends Activity implements EditorsMenuFragment.OnFragmentInteractionListener, EditorsMenuSaveAsFragment.OnFragmentInteractionListener, EditorsMenuParametersFragment.OnFragmentInteractionListener
{
    /* Constantes generiques */
    static final int COLORS_SELECTOR = 0;
    /**
     * Tag under which setupRightMenu adds the menu fragment; the same tag is used later to find
     * that fragment and push the current save state to it.
     */
    static final String FRAGMENT_MENU = "editor_menu";
    /**
     * Number of colour drops built from R.array.default_colors. onActivityResult relies on the
     * first seven children of the colours container being exactly these ColorViews, in this order.
     */
    static final int NUMB_COLORS = 7;

    /* Foundation */
    protected UnityPlayer mUnityPlayer;
    /**
     * Editor commands (tools, colours, selection operations, captures, camera mode) go through
     * this wrapper, while lifecycle events go to mUnityPlayer directly.
     */
    protected UnityManager mUnityManager;
    protected FrameLayout mUnityContainer;
    /**
     * ID returned by BloxManager on the most recent save; it is also written to the savedBloxID
     * preference.
     */
    protected long saveID;
    /**
     * Model being edited. Its data string is sent to Unity once the level has loaded, and it is
     * replaced by Unity's export on each save.
     */
    protected BloxModel blox;

    // Right menu (settings / save)
    protected DrawerLayout mDrawerLayout;
    protected LinearLayout mRightDrawer;

    // Left bar (tools)
    protected View selectedLeftPannelButton;

    // Color selection
    protected RelativeLayout colorSelector;
    /**
     * Index from 0 to 6 of the chosen drop. It is kept so that an edited palette can resend the
     * active colour to Unity.
     */
    protected int selectedColorIndex;

    // Loader
    protected RelativeLayout loaderView;

    // State (pen or drag)
    protected UnityManager.LBUnityEditorTool selectedTool;
    /**
     * Left-bar button for the selection tool; it is visible only while expert mode is on.
     */
    protected LinearLayout selection;
    /**
     * Read from the "mode" preference in onCreate and again in onSelectionMode. When true, the add
     * and remove buttons use the Pen variants of their tools.
     */
    protected boolean isExpertMode;

    // Undo / redo
    protected Button undo;
    protected Button redo;

    // Selection menu
    protected LBEditorFull3DSelectionTool currentSelectionTool;
    /**
     * manageMenu swaps generalMenu and advancedMenu. advancedSubmenu takes the place of
     * advancedMenu while a paste, rotate, mirror or move waits for OK or back.
     */
    protected RelativeLayout generalMenu;
    protected LinearLayout advancedMenu;
    protected RelativeLayout advancedSubmenu;
    protected TextView submenuTitle;
    protected FrameLayout submenuColor;
    protected TextView submenuDescription;
    /**
     * Arrow pad, shown only for rotate and mirror. The arrow handlers do nothing for any other
     * pending operation.
     */
    protected RelativeLayout arrows;

    // Save
    protected boolean newBloxSaved;
    /**
     * Set by bloxModified whenever Unity reports a change.
     */
    protected boolean needsToSave;
    /**
     * Decides, at the BloxData step, between adding a new local blox (save as) and updating the
     * current one.
     */
    protected boolean isSaveAs;

    //blox name
    protected String bloxName;

    // Whether the blox can be saved, and the current screenshot capture step
    protected boolean canBeSave;
    /**
     * Tells the BloxCaptureComplete handler which capture has just finished:
     * THUMB_CAPTURE_COMPLETE means the 290x290 one, CAPTURE_COMPLETE the 640x640 one.
     */
    protected captureStep currentCaptureStep;

    /* Methods */

    // Activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_freestyle);
        // Subscribes to the bus before Unity is asked to load the level, so the LevelLoaded and
        // BloxLoaded replies have a subscriber. onDestroy removes the subscription.
        LBXApplication.externalInterface.getCurrentBus().register(this);
        currentSelectionTool = EditorFreestyleActivity.LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolNone;

        // The intent picks the source: bloxID opens a stored blox, prefabID seeds a new blox from
        // a prefab, and neither starts an empty one. When both extras are present, bloxID wins.
        if(getIntent().hasExtra("bloxID"))
        {
            long bloxID = getIntent().getLongExtra("bloxID", -1);
            // Only IDs of 0 or more are looked up in the database.
            if (bloxID > -1)
            {
                // Edit an existing blox
                BloxDatabaseManager db = new BloxDatabaseManager(this);
                blox = db.getBloxByID(bloxID);
                db.close();
            }
        }
        else if(getIntent().hasExtra("prefabID"))
        {
            long prefabID = getIntent().getLongExtra("prefabID", -1);
            if(prefabID > -1)
            {
                // Edit a new blox with a prefab model as base
                GeneralDatabaseManager db = new GeneralDatabaseManager(this);
                PrefabModel prefab = db.getPrefabById(prefabID);
                // The copy is a new, local blox of type PREFAB that takes the prefab's printable
                // flag, partner, background and data. The save step later changes its type to
                // NORMAL.
                blox = new BloxModel();
                blox.setIsNew(true);
                blox.setIsLocal(true);
                blox.setPrintable(prefab.isPrintable());
                blox.setPartnerID(prefab.getPartnerID());
                blox.setBackgroundID(prefab.getBackgroundID());
                blox.setData(prefab.getData());
                blox.setType(BloxModel.BloxType.BLOX_TYPE_PREFAB);
                db.close();
            }
        }
        else
        {
            // Create a new blox
            blox = new BloxModel();
            blox.setIsLocal(true);
            blox.setIsNew(true);
            blox.setType(BloxModel.BloxType.BLOX_TYPE_NEW);
        }

        needsToSave = false;
        isSaveAs = false;
        newBloxSaved = false;
        // A stored blox can be saved at once, but a new or prefab-based one becomes saveable only
        // after its first BloxData export sets canBeSave. This line must run before
        // setupRightMenu, which hands the value to the menu fragment as an argument.
        canBeSave = !blox.isNew();
        // Every save starts again from this step; see the BloxCaptureComplete branch in
        // getMessage.
        currentCaptureStep=captureStep.THUMB_CAPTURE_COMPLETE;

        // Setup unity
        mUnityPlayer = new UnityPlayer(this);
        mUnityManager = new UnityManager(mUnityPlayer);
        mUnityContainer = (FrameLayout) findViewById(R.id.unity_container);
        mUnityContainer.addView(mUnityPlayer);
        // Completion comes back as the LevelLoaded bus message, which calls onLevelLoaded; that
        // sends the blox data, and Unity answers with BloxLoaded.
        mUnityManager.loadLevel(UnityManager.LBUnityLevel.LBUnityLevelEditor);
        mUnityPlayer.requestFocus();

        loaderView = (RelativeLayout) findViewById(R.id.loader_view);

        // Setup left bar
        LinearLayout add = (LinearLayout) findViewById(R.id.add);
        // The add button starts highlighted to match the tool that onBloxLoaded selects.
        setButtonStatePressed(add);

        // Prepare colors drop
        colorSelector = (RelativeLayout) findViewById(R.id.color_selector);
        selectedColorIndex = 0;
        createColorDrops();

        // Editor mode and sensitivity from preferences
        isExpertMode = LBXApplication.getInstance().getPreferences().getBoolean("mode", false);
        // Sensitivity falls back to 5 when the preference is missing; onSensitivityChange reads it
        // again after the settings change.
        mUnityManager.setEditorSensivity(LBXApplication.getInstance().getPreferences().getInt("sensitivity", 5));

        // Right menu
        setupRightMenu();

        //tuto
        findViewById(R.id.btn_tuto).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(EditorFreestyleActivity.this, EditorFreestyleTutoActivity.class);
                startActivity(intent);
            }
        });

        add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In expert mode the add and remove buttons map to the Pen tools. If the mode
                // changes mid-session, onSelectionMode swaps the active tool to match.
                if (isExpertMode)
                {
                    mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolPenAdd);
                    selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolPenAdd;
                }
                else
                {
                    mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolAdd);
                    selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolAdd;
                }
                setButtonStatePressed(v);
                // Each plain tool returns the bar to the general menu; only the selection button
                // opens the advanced one.
                manageMenu(false);
            }
        });

        LinearLayout remove = (LinearLayout) findViewById(R.id.remove);
        remove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isExpertMode)
                {
                    mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolPenRemove);
                    selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolPenRemove;
                }
                else
                {
                    mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolRemove);
                    selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolRemove;
                }
                setButtonStatePressed(v);
                manageMenu(false);
            }
        });

        LinearLayout brush = (LinearLayout) findViewById(R.id.brush);
        brush.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolBrush);
                selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolBrush;
                setButtonStatePressed(v);
                manageMenu(false);
            }
        });

        LinearLayout paint = (LinearLayout) findViewById(R.id.paint);
        paint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolPaint);
                selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolPaint;
                setButtonStatePressed(v);
                manageMenu(false);
            }
        });

        selection = (LinearLayout) findViewById(R.id.selection);
        selection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolSelect);
                selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolSelect;
                setButtonStatePressed(v);
                manageMenu(true);
            }
        });

        // In non-expert mode the selection tool cannot be reached, because its button is removed
        // from the layout.
        if (!isExpertMode) selection.setVisibility(View.GONE);

        // Setup undo / redo
        undo = (Button) findViewById(R.id.undo);
        undo.setTypeface(Utils.getMiso(this));
        // The label text from the layout is upper-cased at runtime, in the Miso typeface set just
        // above.
        undo.setText(undo.getText().toString().toUpperCase());
        undo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mUnityManager.undo();
            }
        });
        redo = (Button) findViewById(R.id.redo);
        redo.setTypeface(Utils.getMiso(this));
        redo.setText(redo.getText().toString().toUpperCase());
        redo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mUnityManager.redo();
            }
        });

        // Setup selection menu
        generalMenu = (RelativeLayout) findViewById(R.id.general_menu);
        advancedMenu = (LinearLayout) findViewById(R.id.advanced_menu);
        advancedSubmenu = (RelativeLayout) findViewById(R.id.advanced_submenu);
        submenuTitle = (TextView) findViewById(R.id.submenu_title);
        submenuTitle.setTypeface(Utils.getMiso(this));
        submenuColor = (FrameLayout) findViewById(R.id.submenu_color);
        submenuDescription = (TextView) findViewById(R.id.submenu_description);
        submenuDescription.setTypeface(Utils.getMisoLight(this));
        arrows = (RelativeLayout) findViewById(R.id.arrows);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Click handlers already run on the UI thread, where runOnUiThread runs the
                // runnable immediately.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LBXApplication.showAndHideLoader(EditorFreestyleActivity.this, loaderView, 300L);
                    }
                });
                // Back cancels whichever selection operation is pending in Unity. With None there
                // is nothing to cancel, but the UI below is still reset.
                switch (currentSelectionTool)
                {
                    case LBEditorFull3DSelectionToolNone:
                        break;
                    case LBEditorFull3DSelectionToolPaste:
                        mUnityManager.selectionPasteCancel();
                        break;
                    case LBEditorFull3DSelectionToolRotate:
                        mUnityManager.selectionRotateCancel();
                        break;
                    case LBEditorFull3DSelectionToolMirror:
                        mUnityManager.selectionMirrorCancel();
                        break;
                    case LBEditorFull3DSelectionToolMove:
                        mUnityManager.selectionMoveCancel();
                        break;
                }
                // Resetting to None makes the arrow buttons inert. The UI then returns to the
                // advanced menu, with undo and redo visible again.
                currentSelectionTool = LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolNone;
                manageArrows(false);
                manageUndoRedo(true);
                manageSubmenu(false);
            }
        });

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setTypeface(Utils.getMiso(this));
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LBXApplication.showAndHideLoader(EditorFreestyleActivity.this, loaderView, 300L);
                    }
                });

                // Same flow as the back button, except that the pending operation is confirmed in
                // Unity instead of cancelled.
                switch (currentSelectionTool)
                {
                    case LBEditorFull3DSelectionToolNone:
                        break;
                    case LBEditorFull3DSelectionToolPaste:
                        mUnityManager.selectionPasteConfirm();
                        break;
                    case LBEditorFull3DSelectionToolRotate:
                        mUnityManager.selectionRotateConfirm();
                        break;
                    case LBEditorFull3DSelectionToolMirror:
                        mUnityManager.selectionMirrorConfirm();
                        break;
                    case LBEditorFull3DSelectionToolMove:
                        mUnityManager.selectionMoveConfirm();
                        break;
                }
                currentSelectionTool = LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolNone;
                manageArrows(false);
                manageUndoRedo(true);
                manageSubmenu(false);
            }
        });

        Button cut = (Button) findViewById(R.id.advanced_cut);
        cut.setTypeface(Utils.getMiso(this));
        cut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LBXApplication.showAndHideLoader(EditorFreestyleActivity.this, loaderView, 300L);
                    }
                });
                // Cut and copy take effect at once: they neither open the submenu nor change
                // currentSelectionTool.
                mUnityManager.selectionCut();
            }
        });

        Button copy = (Button) findViewById(R.id.advanced_copy);
        copy.setTypeface(Utils.getMiso(this));
        copy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LBXApplication.showAndHideLoader(EditorFreestyleActivity.this, loaderView, 300L);
                    }
                });
                mUnityManager.selectionCopy();
            }
        });

        Button paste = (Button) findViewById(R.id.advanced_paste);
        paste.setTypeface(Utils.getMiso(this));
        paste.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LBXApplication.showAndHideLoader(EditorFreestyleActivity.this, loaderView, 300L);
                    }
                });
                // Paste, rotate, mirror and move each set currentSelectionTool first. OK, back and
                // the arrows use it to pick the matching Unity confirm, cancel or step call. Undo
                // and redo stay hidden until OK or back is pressed.
                currentSelectionTool = LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolPaste;
                mUnityManager.selectionPaste();
                // Paste fills in the submenu's title, colour and description but leaves the arrow
                // pad as it is.
                submenuDescription.setText(getResources().getString(R.string.submenu_paste));
                submenuTitle.setText(getResources().getString(R.string.advanced_paste).toUpperCase());
                submenuColor.setBackgroundColor(getResources().getColor(R.color.advancedPaste));
                manageSubmenu(true);
                manageUndoRedo(false);
            }
        });

        Button rotate = (Button) findViewById(R.id.advanced_rotate);
        rotate.setTypeface(Utils.getMiso(this));
        rotate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LBXApplication.showAndHideLoader(EditorFreestyleActivity.this, loaderView, 300L);
                    }
                });
                currentSelectionTool = LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolRotate;
                mUnityManager.selectionRotate();
                submenuDescription.setText(getResources().getString(R.string.submenu_rotate));
                submenuTitle.setText(getResources().getString(R.string.advanced_rotate).toUpperCase());
                submenuColor.setBackgroundColor(getResources().getColor(R.color.advancedRotate));
                // Rotate shows the arrow pad; its four buttons call selectionRotateLeft, Up, Right
                // and Down.
                manageArrows(true);
                manageSubmenu(true);
                manageUndoRedo(false);
            }
        });

        Button mirror = (Button) findViewById(R.id.advanced_mirror);
        mirror.setTypeface(Utils.getMiso(this));
        mirror.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LBXApplication.showAndHideLoader(EditorFreestyleActivity.this, loaderView, 300L);
                    }
                });
                currentSelectionTool = LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolMirror;
                mUnityManager.selectionMirror();
                submenuDescription.setText(getResources().getString(R.string.submenu_mirror));
                submenuTitle.setText(getResources().getString(R.string.advanced_miror).toUpperCase());
                submenuColor.setBackgroundColor(getResources().getColor(R.color.advancedMiror));
                // Mirror also shows the arrow pad, whose buttons call the selectionMirror
                // direction methods.
                manageArrows(true);
                manageSubmenu(true);
                manageUndoRedo(false);
            }
        });

        Button move = (Button) findViewById(R.id.advanced_move);
        move.setTypeface(Utils.getMiso(this));
        move.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LBXApplication.showAndHideLoader(EditorFreestyleActivity.this, loaderView, 300L);
                    }
                });
                currentSelectionTool = LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolMove;
                mUnityManager.selectionMove();
                submenuDescription.setText(getResources().getString(R.string.submenu_move));
                submenuTitle.setText(getResources().getString(R.string.advanced_move).toUpperCase());
                submenuColor.setBackgroundColor(getResources().getColor(R.color.advancedMove));
                // Move hides the arrow pad, so any movement has to be done inside Unity's view.
                manageArrows(false);
                manageSubmenu(true);
                manageUndoRedo(false);
            }
        });

        findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Arrow clicks are routed by the pending operation; for paste, move or none they
                // do nothing.
                if (currentSelectionTool == LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolRotate)
                {
                    mUnityManager.selectionRotateLeft();
                }
                else if (currentSelectionTool == LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolMirror)
                {
                    mUnityManager.selectionMirrorLeft();
                }
            }
        });

        findViewById(R.id.arrow_top).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentSelectionTool == LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolRotate)
                {
                    mUnityManager.selectionRotateUp();
                }
                else if (currentSelectionTool == LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolMirror)
                {
                    mUnityManager.selectionMirrorUp();
                }
            }
        });

        findViewById(R.id.arrow_right).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentSelectionTool == LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolRotate)
                {
                    mUnityManager.selectionRotateRight();
                }
                else if (currentSelectionTool == LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolMirror)
                {
                    mUnityManager.selectionMirrorRight();
                }
            }
        });

        findViewById(R.id.arrow_bottom).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentSelectionTool == LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolRotate)
                {
                    mUnityManager.selectionRotateDown();
                }
                else if (currentSelectionTool == LBEditorFull3DSelectionTool.LBEditorFull3DSelectionToolMirror)
                {
                    mUnityManager.selectionMirrorDown();
                }
            }
        });
    }

    /**
     * Otto delivers every String posted on the bus here. Event names are matched
     * case-insensitively, but BloxData- is a case-sensitive prefix followed by the serialized
     * blox. Unknown messages are ignored.
     */
    @Subscribe
    public void getMessage(String message)
    {
        if (message.equalsIgnoreCase("LevelLoaded"))
        {
            onLevelLoaded();
        }
        else if (message.equalsIgnoreCase("BloxLoaded"))
        {
            onBloxLoaded();
        }
        else if (message.equalsIgnoreCase("needToSave"))
        {
            // Unity reports an edit; this only marks needsToSave and refreshes the menu fragment.
            bloxModified();
        }
        else if (message.equalsIgnoreCase("BloxCaptureComplete"))
        {
            // Second and third steps of the save chain. onSave sets THUMB_CAPTURE_COMPLETE and
            // requests 290x290. That completion lands here, flips the step and requests 640x640.
            // The next completion takes the else branch, switches to the orthographic camera and
            // requests the data, which comes back as BloxData-.
            if(currentCaptureStep == captureStep.THUMB_CAPTURE_COMPLETE)
            {
                currentCaptureStep = captureStep.CAPTURE_COMPLETE;
                mUnityManager.captureScreenshotWidth(640,640,"capture640x640.png",true);
            }else
            {
                mUnityManager.setCameraMode(UnityManager.LBUnityCameraMode.LBUnityCameraModeOrtho);
                mUnityManager.getCurrentBloxData();
            }
        }
        else if (message.startsWith("BloxData-"))
        {
                // Save the data in the current blox object
                String data = message.substring(9);
                // substring(9) drops the nine characters of "BloxData-", so a message
                // "BloxData-abc" stores "abc".
                blox.setData(data);

                // Load picture
                File cacheDir = getExternalCacheDir();
                try
                {
                    // Example: an external cache dir of /x/cache gives /x/tmp, so the picture is
                    // read from /x/tmp/leblox/capture/capture640x640.png, the file name given to
                    // captureScreenshotWidth.
                    String tmpPath = cacheDir.getAbsolutePath().replace("cache","tmp");
                    String picturePath = tmpPath + "/leblox/capture/capture640x640.png";
                    Bitmap pictureBitmap = BitmapFactory.decodeFile(picturePath);
                    ByteArrayOutputStream pictureStream = new ByteArrayOutputStream();
                    // Each capture file is decoded and re-encoded as PNG bytes. PNG is lossless,
                    // so the quality argument of 100 has no effect.
                    pictureBitmap.compress(Bitmap.CompressFormat.PNG, 100, pictureStream);
                    blox.setPictureData(pictureStream.toByteArray());

                    // Load thumb
                    String thumbPath = tmpPath + "/leblox/capture/capture290x290.png";
                    Bitmap thumbBitmap = BitmapFactory.decodeFile(thumbPath);
                    ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
                    thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, thumbStream);
                    blox.setThumbData(thumbStream.toByteArray());
                }
                catch (Exception e)
                {
                    // If a file is missing, decodeFile returns null and compress throws. The
                    // exception is only printed, and the save continues with whatever picture or
                    // thumb bytes the model already holds; a failing thumb still keeps a newly set
                    // picture.
                    e.printStackTrace();
                }

                // The blox can now be saved
                canBeSave = true;

                // notify the new state
                Handler mainHandler = new Handler(this.getMainLooper());
                Runnable myRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        EditorsMenuFragment fragment = (EditorsMenuFragment) getFragmentManager().findFragmentByTag(FRAGMENT_MENU);
                        if(fragment != null)
                            fragment.onNeedsToSave(canBeSave);
                    }
                };
                // Posted to the main looper so the fragment is touched on the UI thread, whichever
                // thread delivered the bus message.
                mainHandler.post(myRunnable);

                // Save the local blox (preview + data)
                if(blox.getType() == BloxModel.BloxType.BLOX_TYPE_PREFAB || blox.getType() == BloxModel.BloxType.BLOX_TYPE_NEW)
                {
                    // A new or prefab-based blox is stored as NORMAL from its first save onward,
                    // so later saves keep that type.
                    blox.setType(BloxModel.BloxType.BLOX_TYPE_NORMAL);
                }
                // Save as stores a copy under the newly entered name and gets a new ID back. A
                // plain save updates the stored blox, and saveID takes whatever updateLocalBlox
                // returns.
                if(isSaveAs)
                {
                    blox.setName(bloxName); // On save as, the user has just entered new name and wants a local copy: save it
                    saveID = BloxManager.getInstance(this).addLocalBlox(blox);
                }
                else
                {
                    saveID = BloxManager.getInstance(this).updateLocalBlox(blox);
                }

                // Save a preference with this blox ID
                LBXApplication.getInstance().getPreferences().put("savedBloxID", saveID);

                // Quit blox creation mode
                blox.setIsNew(false);

                // Hides the loader that onSave or didSaveAs showed at the start of the chain.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LBXApplication.hideLoader(loaderView);
                    }
                });
        }
    }

    /**
     * Startup step two: once the editor level exists, the model's data string is handed to Unity,
     * which replies with BloxLoaded.
     */
    private void onLevelLoaded()
    {
        mUnityManager.loadBloxData(blox.getData());
    }

    /**
     * Runs when Unity has finished loading the blox. It picks the starting tool according to the
     * mode, matching the add button highlighted in onCreate.
     */
    private void onBloxLoaded()
    {
        if (isExpertMode)
        {
            mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolPenAdd);
            selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolPenAdd;
        }
        else
        {
            mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolAdd);
            selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolAdd;
        }
    }

    @Override
    protected void onDestroy()
    {
        // The Unity player quits first; then the bus subscription made in onCreate is removed.
        mUnityPlayer.quit();
        LBXApplication.externalInterface.getCurrentBus().unregister(this);
        super.onDestroy();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Lifecycle, configuration and focus events are all forwarded so the embedded player
        // follows the activity.
        mUnityPlayer.pause();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Tools

    private void setButtonStatePressed(View button)
    {
        // A disabled button marks the selected tool. The previous button is re-enabled and shrunk
        // before the new one is disabled and widened, so at most one button is wide at a time.
        if (selectedLeftPannelButton != null)
        {
            selectedLeftPannelButton.setEnabled(true);
            setButtonWidth(selectedLeftPannelButton);
        }
        selectedLeftPannelButton = button;
        // setEnabled must come before setButtonWidth, which reads isEnabled to pick the width.
        button.setEnabled(false);
        setButtonWidth(button);
    }

    private void setButtonWidth(View button)
    {
        int width;
        // The selected (disabled) button gets 40dp and the others get 30dp, converted to pixels
        // for the layout params.
        if (!button.isEnabled())
        {
            width = 40;
        }
        else
        {
            width = 30;
        }
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.width = (int) Utils.convertDpToPixel(width, this);
        button.setLayoutParams(layoutParams);
    }

    private void manageMenu(boolean showAdvancedMenu)
    {
        if (showAdvancedMenu)
        {
            // The menu being shown becomes visible at once. The one being hidden is set to GONE
            // only when its close animation ends, so the animation stays on screen. This relies on
            // Utils.playAnimation returning the animation it started.
            Animation hideGeneralMenu = Utils.playAnimation(generalMenu, this, R.anim.freestyle_submenu_close, 0);
            Utils.playAnimation(advancedMenu, this, R.anim.freestyle_submenu_open, 0);
            advancedMenu.setVisibility(View.VISIBLE);
            hideGeneralMenu.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    generalMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
        }
        else
        {
            Utils.playAnimation(generalMenu, this, R.anim.freestyle_submenu_open, 0);
            generalMenu.setVisibility(View.VISIBLE);
            Animation hideAdvancedMenu = Utils.playAnimation(advancedMenu, this, R.anim.freestyle_submenu_close, 0);
            hideAdvancedMenu.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    advancedMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
        }
    }

    private void manageSubmenu(boolean showSubmenu)
    {
        // Entering the submenu hides the left panel at once; leaving it restores the panel. In
        // both directions the view being closed waits for its animation before becoming GONE.
        LinearLayout leftPannel = (LinearLayout) findViewById(R.id.left_pannel);
        if (showSubmenu)
        {
            leftPannel.setVisibility(View.GONE);
            advancedSubmenu.setVisibility(View.VISIBLE);
            Utils.playAnimation(advancedSubmenu, this, R.anim.freestyle_submenu_open, 0);
            submenuDescription.setVisibility(View.VISIBLE);
            Animation hideAdvancedMenu = Utils.playAnimation(advancedMenu, this, R.anim.freestyle_submenu_close, 0);
            hideAdvancedMenu.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    advancedMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
        }
        else
        {
            leftPannel.setVisibility(View.VISIBLE);
            Utils.playAnimation(advancedMenu, this, R.anim.freestyle_submenu_open, 0);
            advancedMenu.setVisibility(View.VISIBLE);
            Animation hideAdvancedSubmenu = Utils.playAnimation(advancedSubmenu, this, R.anim.freestyle_submenu_close, 0);
            hideAdvancedSubmenu.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    advancedSubmenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            // The description is hidden immediately rather than after the close animation.
            submenuDescription.setVisibility(View.GONE);
        }
    }

    private void manageArrows(boolean showArrows)
    {
        if (showArrows)
        {
            arrows.setVisibility(View.VISIBLE);
        }
        else
        {
            arrows.setVisibility(View.GONE);
        }
    }

    private void manageUndoRedo(boolean showButtons)
    {
        if (!showButtons)
        {
            undo.setVisibility(View.GONE);
            redo.setVisibility(View.GONE);
        }
        else
        {
            undo.setVisibility(View.VISIBLE);
            redo.setVisibility(View.VISIBLE);
        }
    }

    private void createColorDrops()
    {
        LinearLayout colorsContainer = (LinearLayout) findViewById(R.id.colors);
        TypedArray defaultsColors = getResources().obtainTypedArray(R.array.default_colors);
        // Builds drops 0 to 6 from default_colors; getColor returns 0 for an index that holds no
        // colour.
        for (int i = 0; i < NUMB_COLORS; i++)
        {
            ColorView color = new ColorView(this, defaultsColors.getColor(i, 0), i);
            colorsContainer.addView(color);
            color.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ColorView drop = (ColorView) v;
                    mUnityManager.setEditorColor(drop.getColor());
                    moveColorSelector(drop);
                    // The index is stored so that onActivityResult can resend the active colour
                    // after an edit.
                    selectedColorIndex = drop.getIndex();
                }
            });
        }
        // Releases the TypedArray after the last read; it must not be used after this point.
        defaultsColors.recycle();

        // The add-colour button is appended after the drops, 35dp wide, so it becomes child 7 and
        // the 0 to 6 loops never reach it.
        ImageView addColor = new ImageView(this);
        addColor.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.convertDpToPixel(35, this), ViewGroup.LayoutParams.WRAP_CONTENT));
        addColor.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_color));
        colorsContainer.addView(addColor);
        addColor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(EditorFreestyleActivity.this, EditorColorsActivity.class);
                // Request code COLORS_SELECTOR (0) identifies this result in onActivityResult.
                startActivityForResult(intent, COLORS_SELECTOR);
            }
        });
    }

    private void moveColorSelector(ColorView v)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) colorSelector.getLayoutParams();
        // getLeft is the drop's left edge within its parent, so the selector's left margin lines
        // up with the clicked drop.
        layoutParams.leftMargin = v.getLeft();
        colorSelector.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the colour editor is applied; cancelling leaves the palette
        // unchanged. data must carry a "colors" list of at least NUMB_COLORS integers, which is
        // read by index.
        if (requestCode == COLORS_SELECTOR && resultCode == RESULT_OK)
        {
            ArrayList<Integer> editedColors = data.getIntegerArrayListExtra("colors");

            // Update default color locally
            LinearLayout colorsContainer = (LinearLayout) findViewById(R.id.colors);
            for (int i = 0; i < NUMB_COLORS; i++)
            {
                ColorView view = (ColorView) colorsContainer.getChildAt(i);
                int color = editedColors.get(i);
                view.updateColor(color);
                // Only the active drop's new colour is sent to Unity, so the current paint colour
                // matches the edited palette; the other drops update locally only.
                if (i == selectedColorIndex)
                {
                    mUnityManager.setEditorColor(color);
                }
            }
        }
    }

    private void setupRightMenu()
    {
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mRightDrawer = (LinearLayout)findViewById(R.id.right_drawer);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams)mRightDrawer.getLayoutParams();
        // Example: if 35dp converts to 105px, a 1080px-wide screen gives a 975px drawer, leaving a
        // 35dp strip of the editor visible beside it.
        layoutParams.width = screenWidth - (int)Utils.convertDpToPixel(35, this);
        layoutParams.height = screenHeight;
        mRightDrawer.setLayoutParams(layoutParams);

        Fragment menuFragment = new EditorsMenuFragment();
        Bundle args = new Bundle();
        // The fragment receives the initial canBeSave value here. Later changes reach it through
        // onNeedsToSave.
        args.putBoolean("canBeSave", canBeSave);
        menuFragment.setArguments(args);
        getFragmentManager().beginTransaction().add(R.id.menu_content, menuFragment, FRAGMENT_MENU).commit();

        // The toggle's overrides only call super, so opening and closing the drawer triggers no
        // editor action.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.setDrawerListener(drawerToggle);

        LinearLayout showMenuButton = (LinearLayout) findViewById(R.id.show_menu);
        showMenuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The drawer is opened only from the show_menu button; onBackPressed is what
                // closes it.
                mDrawerLayout.openDrawer(mRightDrawer);
            }
        });
    }

    @Override
    public void onSelectionMode()
    {
        // Callback from the menu fragment after the mode setting changes; it reads the preference
        // again rather than taking a parameter.
        isExpertMode = LBXApplication.getInstance().getPreferences().getBoolean("mode", false);
        if (isExpertMode)
        {
            selection.setVisibility(View.VISIBLE);
            // Only add and remove have Pen twins. Brush, paint and select are left as they are
            // when the mode changes.
            if (selectedTool == UnityManager.LBUnityEditorTool.LBUnityEditorToolAdd)
            {
                mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolPenAdd);
                selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolPenAdd;
            }
            else if (selectedTool == UnityManager.LBUnityEditorTool.LBUnityEditorToolRemove)
            {
                mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolPenRemove);
                selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolPenRemove;
            }
        }
        else
        {
            selection.setVisibility(View.GONE);
            if (selectedTool == UnityManager.LBUnityEditorTool.LBUnityEditorToolPenAdd)
            {
                mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolAdd);
                selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolAdd;
            }
            else if (selectedTool == UnityManager.LBUnityEditorTool.LBUnityEditorToolPenRemove)
            {
                mUnityManager.setEditorTool(UnityManager.LBUnityEditorTool.LBUnityEditorToolRemove);
                selectedTool = UnityManager.LBUnityEditorTool.LBUnityEditorToolRemove;
            }
        }
    }

    @Override
    public void onSensitivityChange()
    {
        // Reads the sensitivity preference again, with the same default of 5 as onCreate, and
        // sends it to Unity.
        mUnityManager.setEditorSensivity(LBXApplication.getInstance().getPreferences().getInt("sensitivity", 5));
    }

    public void bloxModified()
    {
        // Marks the blox as edited; the menu is then refreshed on the main thread.
        needsToSave = true;


        Handler mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                EditorsMenuFragment fragment = (EditorsMenuFragment) getFragmentManager().findFragmentByTag(FRAGMENT_MENU);
                // Passes canBeSave rather than needsToSave, so a blox that has never been exported
                // still reports false here.
                if(fragment != null)
                    fragment.onNeedsToSave(canBeSave);
            }
        };
        mainHandler.post(myRunnable);
    }
    @Override
    public void onSave()
    {
        // Screen capture camera
        isSaveAs = false;
        // First step of the save chain; the save itself finishes in getMessage once BloxData-
        // arrives. isSaveAs is cleared so that step updates the stored blox.
        currentCaptureStep = captureStep.THUMB_CAPTURE_COMPLETE;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                LBXApplication.showLoader(loaderView);
            }
        });
        // The thumbnail is captured with the perspective camera; the last step switches to
        // orthographic before the data export.
        mUnityManager.setCameraMode(UnityManager.LBUnityCameraMode.LBUnityCameraModePersp);
        mUnityManager.captureScreenshotWidth(290,290,"capture290x290.png",true);
    }
    @Override
    public void didSaveAs(String name)
    {
        // Same chain as onSave, but as a save as: the entered name is kept for the BloxData step,
        // which adds a new local blox.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                LBXApplication.showLoader(loaderView);
            }
        });
        // Close the fragment
        getFragmentManager().popBackStack();

        // Screen capture camera
        isSaveAs = true;
        bloxName = name;
        currentCaptureStep = captureStep.THUMB_CAPTURE_COMPLETE;
        mUnityManager.setCameraMode(UnityManager.LBUnityCameraMode.LBUnityCameraModePersp);
        mUnityManager.captureScreenshotWidth(290,290,"capture290x290.png",true);
    }

    @Override
    public void onExit()
    {
        // Runs on the UI thread of UnityPlayer.currentActivity, quitting the player before
        // finishing that activity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mUnityPlayer.quit();
                UnityPlayer.currentActivity.finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        EditorsMenuSaveAsFragment saveAsFragment = (EditorsMenuSaveAsFragment)getFragmentManager().findFragmentByTag(EditorsMenuFragment.FRAGMENT_SAVE_AS);
        EditorsMenuParametersFragment parametersFragment = (EditorsMenuParametersFragment)getFragmentManager().findFragmentByTag(EditorsMenuFragment.FRAGMENT_SETTINGS);
        // Back only acts while the drawer is open. A save-as or parameters fragment that is still
        // attached gets the default back handling; if neither fragment exists, the drawer closes.
        // A fragment that is found but no longer attached does nothing, and with the drawer closed
        // back is consumed without effect.
        if(mDrawerLayout.isDrawerOpen(mRightDrawer))
        {
            if(saveAsFragment != null)
            {
                if(saveAsFragment.isAdded() && !saveAsFragment.isDetached() && !saveAsFragment.isRemoving())
                {
                    super.onBackPressed();
                }
            }
            else if(parametersFragment != null)
            {
                if(parametersFragment.isAdded() && !parametersFragment.isDetached() && !parametersFragment.isRemoving())
                {
                    super.onBackPressed();
                }
            }
            else
            {
                mDrawerLayout.closeDrawer(mRightDrawer);
            }
        }
    }

    /* Constants */

    private enum LBEditorFull3DSelectionTool
    {
        /**
         * The selection operation awaiting OK or back; None means nothing is pending.
         */
        LBEditorFull3DSelectionToolNone,
        LBEditorFull3DSelectionToolPaste,
        LBEditorFull3DSelectionToolRotate,
        LBEditorFull3DSelectionToolMirror,
        LBEditorFull3DSelectionToolMove,
    }
    protected enum captureStep
    {
        /**
         * THUMB_CAPTURE_COMPLETE means the next BloxCaptureComplete belongs to the 290x290
         * thumbnail; CAPTURE_COMPLETE means it belongs to the 640x640 picture.
         */
        THUMB_CAPTURE_COMPLETE,
        CAPTURE_COMPLETE
    }

}
