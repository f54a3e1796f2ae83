/*
 * Gives a dialog for choosing the sync host by name. While it is shown, mDNS results from
 * OnInitDialog fill the list until EndDialog stops discovery. The name field holds the choice:
 * OnCommand keeps OK from closing on a blank name, and OnOk saves the name as the profile.
 */
package gr.belvitor.sns.wifi;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gr.belvitor.sns.R;

import lib.common.ActionCallback;
import lib.common.CDialog;
import lib.common.CHandler;
import lib.utils.AGlobals;

/**
 * Chooses the sync host: lists the hosts found over mDNS while it is shown, a tap copies one
 * into the name field, which can also be typed. OK (1) stores the name as the SyncThread
 * profile and does nothing while the name is empty; Cancel is 2.
 */
public class DlgSelectHost extends CDialog
{
	EditText				name;
	ArrayAdapter<String>	hosts;

	public DlgSelectHost()
	{
		super(AGlobals.currentActivity);
		setTitle(getContext().getString(R.string.sync_select_host));
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, 0);
		name = new EditText(getContext());
		name.setSingleLine(true);
		name.setHint(R.string.sync_host_name);
		// Starts from the saved host, if there is one.
		SyncThread.Profile profile = SyncThread.ReadProfile();
		if (profile != null)
			name.setText(profile.HostName);
		root.addView(name);
		TextView label = new TextView(getContext());
		label.setText(R.string.sync_searching);
		root.addView(label);
		hosts = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
		ListView list = new ListView(getContext());
		list.setAdapter(hosts);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				name.setText(hosts.getItem(position));
			}
		});
		// The list is 12 × 16dp = 192dp high.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 12));
		setView(root);
		AddButton(DialogInterface.BUTTON_NEGATIVE, 2);
		AddButton(DialogInterface.BUTTON_POSITIVE, 1);
	}

	@Override
	public void OnInitDialog()
	{
		// -1 puts no limit on the number of hosts and null matches any host name; each resolved
		// host reaches OnFindHost on this handler.
		WiFiUtils.StartMDNS(-1, new CHandler(), new ActionCallback(this, "OnFindHost", MDnsInfo.class), null);
	}

	public void OnFindHost(MDnsInfo data)
	{
		// A name already listed is not added again, even if the host is found once more.
		if (hosts.getPosition(data.name) < 0)
			hosts.add(data.name);
	}

	@Override
	protected void OnCommand(int id)
	{
		// OK with a blank or all-space name is ignored and the dialog stays open; other commands
		// pass through.
		if (id != 1 || name.getText().toString().trim().length() > 0)
			super.OnCommand(id);
	}

	@Override
	public void OnOk()
	{
		String host = name.getText().toString().trim();
		if (host.length() > 0)
			new SyncThread.Profile(host).Save();
	}

	@Override
	public void EndDialog(int result)
	{
		// Discovery is stopped first, so no further host can reach OnFindHost once the dialog
		// closes.
		WiFiUtils.StopMDNS();
		super.EndDialog(result);
	}
}
