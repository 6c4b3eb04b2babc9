/*
 * Rebuilds the capture history for a CapturePresenter. It clears owner.items, refills it by
 * scanning the storage folder and sorts it newest first. It then builds a second list that puts a
 * kind-0 header before each run of items sharing a date label, and sends both lists to
 * onListLoaded.
 */
package app.capture;

import app.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class HistoryLoader implements Runnable {
    public final CapturePresenter owner;

    public HistoryLoader(CapturePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.items.clear();
        ArrayList<CaptureItem> tempItems = new ArrayList<>();
        try {
            String path = ScreenUtil.getStoragePath();
            File dir = new File(path);
            File[] files = dir.listFiles();
            owner.scanFiles(files);
            if (owner.items != null && owner.items.size() > 0) {
                Collections.sort(owner.items);
                // Sorting puts equal labels next to each other, so a single pass adds each header
                // once. For example, labels A, A, B give header A, A, A, header B, B.
                String currentLabel = owner.items.get(0).dateLabel;
                CaptureItem title = new CaptureItem();
                title.kind = 0;
                title.dateLabel = currentLabel;
                tempItems.add(title);
                for (CaptureItem item : owner.items) {
                    String dateLabel = item.dateLabel;
                    if (!currentLabel.equals(dateLabel)) {
                        title = new CaptureItem();
                        title.kind = 0;
                        title.dateLabel = dateLabel;
                        tempItems.add(title);
                        currentLabel = dateLabel;
                    }
                    tempItems.add(item);
                }
            }
            if (owner.callback != null) {
                owner.callback.onListLoaded(tempItems,owner.items);
            }
        } catch (Exception e) {
            if (owner.callback != null) {
                owner.callback.onListLoaded(tempItems, owner.items);
            }
            e.printStackTrace();
        }
    }
}
