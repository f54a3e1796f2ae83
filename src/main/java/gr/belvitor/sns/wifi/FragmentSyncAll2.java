/*
 * Runs a two-phase Wi-Fi file sync inside a right-side panel dialog. Once the panel shows, the
 * tree under App.defaultPath is turned into XML and a host is found over mDNS; the user picks a
 * host when no profile is saved or none connects within ten seconds. A SyncThread connection then
 * sends the XML as an FSYS command, and SendThread uploads each file named in the XML reply. When
 * a folder was given, SendThread then fetches that tree with FGET, replaces the local folder and
 * downloads each file before the dialog is hidden.
 */
package gr.belvitor.sns.wifi;

import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.belvitor.sns.App;
import gr.belvitor.sns.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lib.OrientActivity;
import lib.common.ActionCallback;
import lib.common.CHandler;
import lib.common.CStdThread;
import lib.common.CTimer;
import lib.common.IResultFragmentDlg;
import lib.common.layout.CPanelDialog;
import lib.common.layout.ProgressLayout;
import lib.utils.AGlobals;
import lib.utils.FileUtils;
import lib.utils.TreeDir;

public class FragmentSyncAll2 extends Fragment implements IResultFragmentDlg 
{
	TextView	  			idNameText;
	CTimer					timer;
	/**
	 * Holds the local tree XML for FSYS, then the folder name once the FGET phase starts.
	 */
	String					commandText;
	Runnable				runnable=null;
	/**
	 * Stays null until a host is accepted; once set, OnFindHost ignores further hosts and OnTimer
	 * stops reopening host selection.
	 */
	SyncThread				syncThread = null;
	CPanelDialog			panel;
	View					self;
	SendThread				thread;
	ArrayList<String>		list;
	int						count;
	/**
	 * Non-null only while the modal host dialog is open, so hosts found during selection are
	 * dropped.
	 */
	DlgSelectHost			dlgSelectHost;
	/**
	 * Folder fetched after the upload; null skips the download phase.
	 */
	String					getFolder;
	String					command;
	/**
	 * Makes OnShow start the sync once even if the panel is shown again.
	 */
	boolean					fShow;
	ActionCallback			onexit;

	public FragmentSyncAll2(ActionCallback ex)
	{
		commandText = new String();
		list = new ArrayList<String>();
		thread = new SendThread();
		getFolder = null;
		command = "FSYS";
		fShow = false;
		onexit = ex;
	}

	public FragmentSyncAll2(String folder, ActionCallback ex)
	{
		commandText = new String();
		list = new ArrayList<String>();
		thread = new SendThread();
		getFolder = folder;
		command = "FSYS";
		fShow = false;
		onexit = ex;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	File	local = new File(App.defaultPath);
	
		if (!local.exists())
			local.mkdirs();
		 try
		 {
			// The container must be a CPanelDialog; if the cast throws, the exception is printed
			// and self is returned unset.
			panel = (CPanelDialog) container; 
			panel.SetOrient("Right");
			panel.DisableRequestLayout(true);
			panel.SetCallbacks(new ActionCallback(this,"OnInitDialog"), new ActionCallback(this,"OnDestroyDialog"));
			panel.AddOnShowAction(new ActionCallback(this,"OnShow"));
			panel.fAutoClosed = false;
			self = inflater.inflate(R.layout.dlg_sync, container, false);
			DisplayMetrics metrics  = AGlobals.GetDisplayMetrcs();
			// Sizes the dialog content to the full display.
			self.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels));
			self.measure(0, 0);
			container.setTranslationY(0);
			container.setTranslationX(0);
			// Calls OnTimer when the timer started in StartMDNS expires.
			timer = new CTimer(this,"OnTimer");
			count = 0;
			dlgSelectHost = null;
		 }
		 catch (Exception ex)
		 {
			 ex.printStackTrace();
		 }
		 return self;
	}
	public void OnInitDialog()
	{
		
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		idNameText = self.findViewById(R.id.idNameText);
		panel.Start();
	}
	public void OnShow()
	{
		if (fShow)
			return;
		fShow = true;
		AGlobals.rootHandler.Send(new Runnable()
			{
				public void run()
				{
					Start();
				}
			});
	}
	void Start()
	{
		// The XML is built only on the first start, so a later Start reuses it.
		if  (commandText.length()==0)
		{
			TreeDir tree = new TreeDir(App.defaultPath+"/",AGlobals.MaskDesign());
			commandText = tree.MakeXml();
		}
		if  (commandText ==null)
		{
			((OrientActivity)getActivity()).DialogHide();
			return;
		}
		ProgressLayout progress= self.findViewById(R.id.waitBar);
		progress.Init();
		progress.Play();
		// Host selection is forced only when no profile has been saved.
		StartMDNS(SyncThread.ReadProfile()==null);
	}
	public void OnTimer()
	{
		// Reached when ten seconds pass without a connection, so the user is asked to choose a
		// host again.
		if (syncThread==null)
			StartMDNS(true);
	}
	void StartMDNS(boolean fselect)
	{
		SyncThread.Profile profile = SyncThread.ReadProfile();

		if (fselect)
		{
			// Discovery and the timer are stopped before the modal dialog blocks, and restarted
			// below after it.
			WiFiUtils.StopMDNS();
			timer.Stop();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			dlgSelectHost = new DlgSelectHost();
			int rc = dlgSelectHost.DoModal();
			// 2 means the host selection was cancelled
			if (rc==2)
			{
				dlgSelectHost = null;
				((OrientActivity)getActivity()).DialogHide();
				return;
			}
			profile = SyncThread.ReadProfile();
		}
		dlgSelectHost = null;
		// Gives discovery ten seconds to produce a connection before OnTimer reopens selection.
		timer.Run(10000);
		// Discovery looks for the saved profile's host name; results arrive in OnFindHost.
		WiFiUtils.StartMDNS(-1, new CHandler(Looper.myLooper()), new ActionCallback(this, "OnFindHost", MDnsInfo.class), profile.HostName);
	}
	public void OnFindHost(MDnsInfo data)
	{
		// Discovery is paused on every result, even one that is ignored below.
		WiFiUtils.MDNSPause();
		if (dlgSelectHost!=null)
			return;
		if (syncThread!=null)
			return;
		timer.Stop();
		// A count of zero only shows a message; the timer is already stopped, so no reselection
		// follows.
		if (data.num>0)
		{
			syncThread = SyncThread.MakeInstance();
			syncThread.Run(data.ip, new ActionCallback(this,"onconnect",boolean.class), new ActionCallback(this,"ondisconnect",boolean.class));
		}
		else
			DrawText("Server busy..");
	}
	public void onconnect(boolean connected)
	{
	String		result;

		if (!connected)
			return;
		// A null reply is handled as a disconnect.
		result = syncThread.Write(command,commandText);
		if (result ==null)
		{
			ondisconnect(connected);
			return;
		}		
		Log.e("RESULT", result);
		try
		{
			TreeDir tree = new TreeDir();
			// The host's XML reply becomes the list of files SendThread works through.
			list = tree.ReadXml(result);
			thread.Run();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			// an unreadable tree ends the sync as a missing reply does
			ondisconnect(connected);
		}
	}
	public void ondisconnect(boolean connected)
	{
		// The dialog is hidden here only while discovery is still running.
		if (WiFiUtils.MDNSIsRun())
		{
			WiFiUtils.StopMDNS();
			((OrientActivity)getActivity()).DialogHide();
		}
	}
	void DrawText(final String text)
	{
		AGlobals.rootHandler.Send(new Runnable()
			{
				public void run()
				{
					idNameText.setText(text);
				}
			});
	}
	class SendThread extends CStdThread
	{
		@Override
		protected void OnRun()
		{
		String		result;
		
			// Downloads each listed file in the FGET phase and uploads it otherwise, logging each
			// as "name -> result" and stopping once the connection ends.
			if (command.equals("FGET"))
			{
				for(final String s:list)
				{
					if (!syncThread.IsRun())
							break;
					DrawText(s);
					FileUtils.AddToLog(s + " -> " + syncThread.GetFile("FILE", App.defaultPath, s));
				}
			}
			else
			{
				for(final String s:list)
				{
					if (!syncThread.IsRun())
							break;
					DrawText(s);
					FileUtils.AddToLog(s + " -> " + syncThread.SendFile(App.defaultPath,s,false));
				}
			}
			// after sending, fetch the requested tree from the host and download it
			if (syncThread.IsRun() && getFolder!=null)
			{
				// getFolder is cleared so the recursive OnRun below skips this block and falls
				// through to the teardown.
				commandText = getFolder;
				getFolder = null;
				command = "FGET";
				try
				{
					result = syncThread.Write("FGET", commandText);
					Log.e("RESULT", result);
					TreeDir tree = new TreeDir();
					list = tree.ReadXml(result);
					// The local folder is emptied and the requested directories recreated before
					// the files are downloaded.
					FileUtils.Clear(new File(App.defaultPath));
					tree.CreateDirFromDisk(App.defaultPath);
					// The recursive call runs the download loop and the teardown; the return keeps
					// the teardown from running twice.
					OnRun();
					return;
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
				
			}
			// Teardown runs through AGlobals.rootHandler so the text view is changed through the
			// same handler DrawText uses.
			AGlobals.rootHandler.Send(new Runnable()
				{
					public void run()
					{
						try {
							idNameText.setText(null);
							close();
							syncThread.Stop();
							WiFiUtils.MDNSPause();
							((OrientActivity)AGlobals.currentActivity).DialogHide();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
		}
		@Override
		protected void OnClose()
		{
		}
	}
	@Override
	public Runnable GetResult()
	{
		// Hands back the exit callback given to the constructor.
		return onexit;
	}
	/**
	 * Stops the timer, any connection and discovery when the panel is destroyed.
	 */
	public void OnDestroyDialog()
	{
		timer.Stop();
		if (syncThread!=null)
			syncThread.Stop();
		WiFiUtils.StopMDNS();
		((OrientActivity)getActivity()).CloseDialog();
	}
}
