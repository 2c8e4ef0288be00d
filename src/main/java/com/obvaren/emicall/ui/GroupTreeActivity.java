/*
 * Shows the account's enterprise groups as an expandable tree and hands the tapped group back to
 * the caller. onCreate loads the groups from WebGroupInfo into webGroupData, sorts them with
 * GroupComparator and adds them to an in-memory TreeStateManager, which TreeListAdatper draws.
 * When a current_group extra is given, a made-up root node with n_gid 99999 heads the tree and the
 * matching row gets a check mark. Tapping a row builds a comma-separated GID list, optionally with
 * every descendant, and finishes with result code 5 in invite mode or 2 otherwise. Each WebGroup's
 * expanded flag tracks expand and collapse and decides which nodes open at start.
 */
package com.obvaren.emicall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.emicall.R;
import com.obvaren.emicall.models.InMemoryTreeStateManager;
import com.obvaren.emicall.models.TreeNodeInfo;
import com.obvaren.emicall.models.TreeStateManager;
import com.obvaren.emicall.models.WebContactInfo;
import com.obvaren.emicall.models.WebGroup;
import com.obvaren.emicall.models.WebGroupInfo;
import com.obvaren.emicall.ui.adapters.TreeViewAdapter;
import com.obvaren.emicall.ui.base.BaseActivity;
import com.obvaren.emicall.utils.Compatibility;
import com.obvaren.emicall.utils.PreferencesProviderWrapper;
import com.obvaren.emicall.view.TreeListView;
import com.obvaren.emicall.web.WebURlUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTreeActivity extends BaseActivity {
    private static final String TAG = "GroupTreeActivity";
    private TreeListAdatper mAdatper;
    /**
     * Gid text from the current_group extra; while null, no extra root is built and no row is
     * marked as selected.
     */
    private String currentNodeGid = null;
    private TreeStateManager<WebGroup> manager;
    /**
     * Created afresh by handleItemClick before getAllChildrenNode appends to it, so it must not be
     * used before a tap.
     */
    private StringBuilder childNode;
    private boolean isContainSubGroup = true;
    /**
     * Keyed by String.valueOf(n_gid) so a child's PID string finds its parent; a duplicate n_gid
     * keeps only the last group put.
     */
    private Map<String, WebGroup> webGroupData = new HashMap<String, WebGroup>();
    private TreeListView lv;
    /**
     * Set from the presence of the invite_group extra; it hides the message icon and picks result
     * code 5.
     */
    private boolean isInviteGroup = false;
    private Button btnExit;


    @SuppressWarnings("unchecked")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_group_activity);
        if (Compatibility.isNewMine()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        final Intent intent = getIntent();
        if (intent.hasExtra("invite_group")) {
            isInviteGroup = true;
        } else {
            isInviteGroup = false;
        }

        lv = (TreeListView) findViewById(R.id.lv_group);
        btnExit = (Button) findViewById(R.id.btnReturn);
        btnExit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                finish();
            }
        });

        manager = new InMemoryTreeStateManager<WebGroup>();
        PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(GroupTreeActivity.this);
        // The stored ESN scaled by 10000 (e.g. a stored 12 becomes 120000); the groups are
        // looked up by the account's enterprise head below.
        int currentESN = prefProviderWrapper.getInt(
                        WebURlUtil.getInstance().getAccountItem().n_esnhead, 0) * 10000;

        Collection<WebGroup> groupCollection = WebGroupInfo.getInstance().getEnterpriseGroup(WebURlUtil.getInstance().getAccountItem().n_esnhead);
        for(WebGroup item : groupCollection ){
            // Null entries from the group collection are dropped rather than keyed.
            if(item == null){
                continue;
            }
            webGroupData.put(String.valueOf(item.n_gid), item);
        }
        
        if (intent.hasExtra("current_group")) {
            Bundle myBundle = getIntent().getExtras();
            currentNodeGid = myBundle.getString("current_group");
        }
        Collection<WebGroup> WGIV = webGroupData.values();
        // Copies the map values into an array-backed list so Collections.sort can reorder them in
        // place.
        List<WebGroup> items = Arrays.asList(WGIV.toArray(new WebGroup[WGIV.size()]));
        // 排序
        Collections.sort(items, new GroupComparator());

        WebGroup item = null;

        // The extra root exists only when a current group was passed; otherwise item stays null
        // and top-level groups are added with a null parent.
        if (currentNodeGid != null) {
            item = new WebGroup();
            item.Name = getResources().getString(R.string.dial_tab_name_text);
            item.n_gid = 99999;
            item.level = "1";
            item.PID = "0";
            item.oid = "1";

            manager.addAfterChild(null, item, null);
        }
        
        // Groups with PID "0" go under the extra root (or the top level), others under their
        // parent looked up by PID text, and a null PID puts the group at the top level.
        for (WebGroup it : items) {
            if (it.PID != null) {
                if (it.PID.equals("0")) {
                    //Parent
                    manager.addAfterChild(item, it, null);
                } else {
                    WebGroup WG = webGroupData.get(it.PID);
                    // A group whose parent is not yet in the tree is left out, so the sort order
                    // decides which nested groups appear at all.
                    if(manager.isInTree(WG)){
                        manager.addAfterChild(WG, it, null);
                    }
                }
            } else {
                manager.addAfterChild(null, it, null);
            }
        }
        mAdatper = new TreeListAdatper(this, manager, 1);
        lv.setAdapter(mAdatper);

        registerForContextMenu(lv);
        // Stays true only when no group already carried an expanded flag; only then is the path to
        // the current group opened.
        boolean isExpanded = true;

        if (item != null) {
            manager.expandDirectChildren(item);
        }

        for (WebGroup dept : items) {
            if (dept.isExpanded()) {
                manager.expandDirectChildren(dept);
                isExpanded = false;
            }
        }
        if (isExpanded) {
            expandCurrentDept(currentNodeGid);
        }
    }

    /**
     * Opens the group and then each ancestor by following PID upward, e.g. gid 12 with PID "5",
     * and group 5 with PID "0": 12 opens, then 5, then the lookup of "0" stops the walk unless a
     * group has that gid. A null nodeId or an unknown gid does nothing.
     */
    private void expandCurrentDept(String nodeId) {
        WebGroup item = webGroupData.get(nodeId);
        if (item != null) {
            manager.expandDirectChildren(item);
            item.setExpanded(true);
            if(item.PID != null) {
                expandCurrentDept(item.PID);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return super.onContextItemSelected(item);
    }

    /**
     * Depth-first, it appends each descendant's gid plus a comma: a group 3 with child 7 (which
     * has child 9) and child 8 gives "7,9,8,"; handleItemClick then adds "3", giving "7,9,8,3".
     */
    private void getAllChildrenNode(WebGroup node) {
        List<WebGroup> einfos = manager.getChildren(node);
        for (WebGroup group : einfos) {
            childNode.append(group.n_gid);
            childNode.append(",");
            getAllChildrenNode(group);
        }
    }

    /**
     * Only the two radio ids change the flag; any other view leaves it as it was.
     */
    public void onRadioButtonClicked(View view) {

        switch (view.getId()) {
        case R.id.radio_self_group:
            isContainSubGroup = false;
            break;
        case R.id.radio_all_group:
            isContainSubGroup = true;
            break;
        default:
            break;
        }
    }

    class TreeListAdatper extends TreeViewAdapter<WebGroup> {
        private int minItemW = 0;
        private int layoutW = 0;

        public TreeListAdatper(Activity activity, TreeStateManager<WebGroup> treeStateManager, int numberOfLevels) {
            super(activity, treeStateManager, numberOfLevels);

        }

        class ViewHolder {
            TextView groupName;
            TextView groupCount;
            ImageView groupSelect;
            ImageView groupMessage;
        }

        @Override
        public long getItemId(int position) {
            // The row id comes from the group object's hashCode, so two groups with equal hashes
            // share an id.
            return getTreeId(position).hashCode();
        }

        @Override
        protected int getItemWidth() {
            // The screen width is read once and cached; rows are never narrower than the screen,
            // e.g. 720 px wins over a computed 500 px.
            if (minItemW == 0) {
                minItemW = getResources().getDisplayMetrics().widthPixels;
            }
            int itemW = super.getItemWidth();
            return itemW < minItemW ? minItemW : itemW;
        }

        @Override
        protected int getLayoutWidth() {
            if (layoutW == 0) {
                // Converts 200 dp to pixels once and caches it, e.g. 400 px at a density of 2.0.
                layoutW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                        getContext().getResources().getDisplayMetrics());
            }
            return layoutW;
        }

        @Override
        public View getNewChildView(TreeNodeInfo<WebGroup> treeNodeInfo) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.tree_lv_item, null);
            ViewHolder holder = new ViewHolder();
            holder.groupName = (TextView) view.findViewById(R.id.group_name);
            holder.groupCount = (TextView) view.findViewById(R.id.group_count);
            holder.groupSelect = (ImageView) view.findViewById(R.id.group_select);
            holder.groupMessage = (ImageView) view.findViewById(R.id.group_message);

            view.setTag(holder);

            // A fresh row gets its ViewHolder tag first, since updateView reads the tag to find
            // its child views.
            return updateView(view, treeNodeInfo);
        }

        @Override
        public View updateView(View view, TreeNodeInfo<WebGroup> treeNodeInfo) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final WebGroup checkGroup = treeNodeInfo.getId();

            // The listener is set again on each bind so it acts on the group this row shows now.
            holder.groupMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showDialog(checkGroup, holder.groupMessage);
                }
            });
            // The extra root shows the size of WebContactInfo instead of a group count and has no
            // message icon.
            if (checkGroup.n_gid == 99999) {
                holder.groupName.setText(checkGroup.Name);
                holder.groupCount.setText("("+WebContactInfo.getInstance().getSize()+")");
                holder.groupMessage.setVisibility(View.GONE);
            } else {
                holder.groupName.setText(checkGroup.Name);
                holder.groupCount.setText("("+checkGroup.getCount()+")");
                if (isInviteGroup) {
                	holder.groupMessage.setVisibility(View.GONE);	
				} else {
					holder.groupMessage.setVisibility(View.VISIBLE);
				}
                
            }
            // The check mark appears only on the row whose gid text equals the passed
            // current_group.
            if (currentNodeGid != null && String.valueOf(checkGroup.n_gid).equals(currentNodeGid)) {
                holder.groupSelect.setVisibility(View.VISIBLE);
            } else {
                holder.groupSelect.setVisibility(View.GONE);
            }
            return view;
        }

        // 发送组消息
        private void sendGroupMessage(WebGroup checkGroup) {
        }

        @Override
        public void handleItemClick(View view, Object id) {
            // Taps on an ImageView take the base adapter's path; any other view picks this group
            // and closes the screen.
            if (view instanceof ImageView) {
                super.handleItemClick(view, id);
            } else {
                WebGroup item = (WebGroup) id;
                childNode = new StringBuilder();
                // The including_sub_group preference, false by default, decides whether
                // descendants are put before the group's own gid.
                if (new PreferencesProviderWrapper(GroupTreeActivity.this).getBoolean(
                        "including_sub_group", false)) {
                    getAllChildrenNode(item);
                }
                childNode.append(item.n_gid);
                Intent intent = new Intent();
                intent.putExtra("GID", childNode.toString());
                intent.putExtra("GName", item.Name);
                intent.putExtra("checked_group", String.valueOf(item.n_gid));
                // The caller tells the two modes apart by result code: 5 for invite, 2 otherwise,
                // with the same extras.
                if (isInviteGroup) {
                    GroupTreeActivity.this.setResult(5, intent);
				} else {
					GroupTreeActivity.this.setResult(2, intent);
				}

                GroupTreeActivity.this.finish();
            }
        }

        @Override
        protected void expandCollapse(WebGroup id) {
            super.expandCollapse(id);
            // Flips the group's flag after the base toggle, so the flag matches the node's open
            // state that onCreate later reads.
            id.setExpanded(!id.isExpanded());
        }

        private void showDialog(final WebGroup checkGroup, final ImageView img) {
            // Reset to true each time the dialog opens, so a radio choice from an earlier dialog
            // does not carry over.
            isContainSubGroup = true;
            View addView = LayoutInflater.from(GroupTreeActivity.this).inflate(R.layout.dialog_group_message, null);
            // With setCancelable(false) the back key cannot close the dialog; only its two buttons
            // do.
            AlertDialog setupDialog = new AlertDialog.Builder(GroupTreeActivity.this)
                    .setView(addView)
                    .setTitle(R.string.dialog_group_message_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The icon is disabled during the send and re-enabled after, and
                            // finish closes the screen without setting a result here.
                            img.setEnabled(false);
                            sendGroupMessage(checkGroup);
                            GroupTreeActivity.this.finish();
                            img.setEnabled(true);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    }).show();
            setupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }

    private class GroupComparator implements java.util.Comparator<WebGroup> {
        @Override
        public int compare(WebGroup s1, WebGroup s2) {
            // If either level is null the two groups count as equal, so their relative order
            // depends on where the sort started.
            if ((s1.level == null) || (s2.level == null)) {
                return 0;
            } else {
                if (s1.level.equals(s2.level)) {
                    // Within one level, groups sort by numeric oid ascending; an oid that is not
                    // an integer throws NumberFormatException.
                    return Integer.parseInt(s1.oid) - Integer.parseInt(s2.oid);
                } else {
                    // Different levels are compared as text, character by character, e.g. "1"
                    // before "2".
                    return (s1.level).compareTo(s2.level);
                }
            }
        }
    }
}
