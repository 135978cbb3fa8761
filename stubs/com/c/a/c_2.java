// Stand-in for the folder picker library's picker dialog (ProGuard name com.c.a.c_2), written from the
// settings screen's calls: a dialog that browses the folders of the external storage, creates folders and
// hands the chosen folder's path to a listener.
package com.c.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c_2 {

    /** Receives the chosen folder's path. */
    public interface e {
        void a(String path);
    }

    /** Builds a picker. */
    public static class a_2 {
        private Activity activity;
        private boolean showHidden;
        private com.c.a.a_2 labels = new com.c.a.a_2();

        public a_2 a(Activity activity) {
            this.activity = activity;
            return this;
        }

        // The dialog is shown through the activity; the fragment manager is not needed.
        public a_2 a(FragmentManager fragmentManager) {
            return this;
        }

        /** Whether hidden folders (names starting with a dot) are listed. */
        public a_2 a(boolean showHidden) {
            this.showHidden = showHidden;
            return this;
        }

        // Only "dir" (pick a folder) is used, and folders are all this picker lists.
        public a_2 a(String type) {
            return this;
        }

        public a_2 a(com.c.a.a_2 labels) {
            this.labels = labels;
            return this;
        }

        public c_2 a() {
            return new c_2(activity, showHidden, labels);
        }
    }

    private final Activity activity;
    private final boolean showHidden;
    private final com.c.a.a_2 labels;
    private final File root = Environment.getExternalStorageDirectory();
    private File current = root;
    private e listener;
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    private c_2(Activity activity, boolean showHidden, com.c.a.a_2 labels) {
        this.activity = activity;
        this.showHidden = showHidden;
        this.labels = labels;
    }

    public void a(e listener) {
        this.listener = listener;
    }

    /** Shows the dialog, starting at the root of the external storage. */
    public void a() {
        pathView = new TextView(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        pathView.setPadding(pad, pad / 2, pad, pad / 2);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                current = "..".equals(name) ? current.getParentFile() : new File(current, name);
                refresh();
            }
        });
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pathView);
        content.addView(list);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(labels.heading)
                .setView(content)
                .setPositiveButton(labels.select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.a(current.getAbsolutePath());
                    }
                })
                .setNeutralButton(labels.create, null)
                .setNegativeButton(labels.cancel, null)
                .show();
        // Set after show() so that creating a folder keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File folder = new File(current, "New folder");
                for (int n = 2; folder.exists(); n++) {
                    folder = new File(current, "New folder " + n);
                }
                folder.mkdir();
                refresh();
            }
        });
        refresh();
    }

    // Lists the folders of the current directory, with ".." to go up unless at the root.
    private void refresh() {
        pathView.setText(labels.storageName + current.getAbsolutePath().substring(root.getAbsolutePath().length()));
        List<String> names = new ArrayList<>();
        File[] files = current.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && (showHidden || !file.getName().startsWith("."))) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        if (!current.equals(root)) {
            names.add(0, "..");
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
