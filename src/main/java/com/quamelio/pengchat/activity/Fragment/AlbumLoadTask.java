/*
 * Loads the device's image albums off the UI thread and shows them in the album grid. onPreExecute
 * clears the fragment's albumPaths on the UI thread, doInBackground queries MediaStore and groups
 * image files by parent folder into albumPaths and a fresh albums list, and onPostExecute installs
 * an AlbumAdapter and an AlbumItemClickListener on the grid. The fragment's fields are the state
 * these steps and the listeners share.
 */
package com.quamelio.pengchat.activity.Fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AlbumLoadTask extends AsyncTask {
    final SelectAlbumFragment outer;

    AlbumLoadTask(SelectAlbumFragment fragment) {
        outer = fragment;
    }

    /**
     * Rows come newest first by date taken, so each folder's list, and so its first four previews,
     * start with its newest images; the album order itself follows HashMap iteration, not date.
     */
    protected List<AlbumItem> queryAlbums(Void... params) {
        Cursor cursor = outer.activity.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // Group existing image files by the name of their parent folder
        if (cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(path);

                // Rows whose file no longer exists on disk are skipped.
                if (file.exists()) {
                    // Only the folder's name is the key, so same-named folders on different paths
                    // share one album.
                    String dir = file.getParentFile().getName();
                    if (outer.albumPaths.containsKey(dir)) {
                        outer.albumPaths.get(dir).add(path);
                    } else {
                        List<String> paths = new ArrayList<String>();
                        paths.add(path);
                        outer.albumPaths.put(dir, paths);
                    }
                }
            }

            cursor.close();
        }

        outer.albums = new ArrayList<AlbumItem>();
        for (Map.Entry<String, List<String>> entry : outer.albumPaths.entrySet()) {
            AlbumItem item = new AlbumItem();
            item.name = entry.getKey();
            item.count = entry.getValue().size();

            for (int i = 0; i < item.count && i < 4; i++) {
                item.paths.add(entry.getValue().get(i));
            }

            outer.albums.add(item);
        }

        return outer.albums;
    }

    protected void showAlbums(List<AlbumItem> items) {
        outer.albumGrid.setAdapter(new AlbumAdapter(outer, items));
        outer.albumGrid.setOnItemClickListener(new AlbumItemClickListener(this));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryAlbums((Void []) params);
    }

    @Override
    protected void onPostExecute(Object items) {
        showAlbums((List<AlbumItem>) items);
    }

    @Override
    protected void onPreExecute() {
        outer.albumPaths.clear();
    }
}
