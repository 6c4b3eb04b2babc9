/*
 * Robolectric tests that drive the image-editing activity through its main menu, its paint,
 * sticker and adjust panels, undo/redo and save, plus two plain unit tests for the bitmap history
 * and the recent-sticker store. Each UI test first calls start, which writes a 160x100 white PNG
 * to the cache and launches the activity on it. The tests then act through click, touch and tab,
 * advance the main looper with idle or waitFor, and check results by mapping view points to bitmap
 * pixels with under and pixel. tearDown clears the store's static instance so the recent list of
 * one test cannot reach the next.
 */
package app.paint;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.xinlan.imageeditlibrary.editimage.EditOneImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.RecentTicketStore;
import app.undo.BitmapHistory;
import app.util.ScreenUtil;
import misazo.capture.screenshot.R;

/**
 * Native graphics mode makes Bitmap and Canvas do real pixel work, so getPixel and sameAs compare
 * actual image contents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Source image path, rewritten by every start call.
     */
    private final File in = new File(app.getCacheDir(), "in.png");
    /**
     * Activity under test, replaced on each start call.
     */
    private EditOneImageActivity a;

    @After
    public void tearDown() {
        // The recent-sticker store is reached through this static field, and sticker taps fill it,
        // so it is reset after every test.
        RecentTicketStore.instance = null;
    }

    /**
     * PNG is lossless, so the decoded file matches the white source exactly, which
     * imageShowsAndMenuOpensEachPanel relies on; setup() takes the activity through create, start
     * and resume before any click.
     */
    private void start(String output) throws Exception {
        Bitmap src = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(in)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, EditOneImageActivity.class).putExtra("file_path", in.getPath());
        // With no output extra, saving falls back to the storage path from ScreenUtil, as the
        // second half of saveWritesTheImageBroadcastsAndFinishes shows.
        if (output != null) intent.putExtra("extra_output", output);
        a = Robolectric.buildActivity(EditOneImageActivity.class, intent).setup().get();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 20 ms and runs every task due by then, such
        // as posted fragment transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Polls at most 300 rounds, each 20 ms of looper time plus 10 ms of real sleep that lets work
     * on other threads progress; if the condition is still false, the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static View tab(TabLayout tabs, int i) {
        // The tab's custom view sits inside the clickable tab view, so clicking the parent selects
        // the tab as a user tap would; a tab without a custom view would throw here.
        return (View) tabs.getTabAt(i).getCustomView().getParent();
    }

    /**
     * Undo and redo count as active only when their ImageView carries a white SRC_ATOP filter;
     * this relies on PorterDuffColorFilter equality by colour and mode, and any other filter or
     * none reads as greyed.
     */
    private boolean lit(int id) {
        return new PorterDuffColorFilter(a.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) a.findViewById(id)).getColorFilter());
    }

    private boolean menuShown() {
        return a.findViewById(R.id.main_menu).getVisibility() == View.VISIBLE;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) a.mainImage.getDrawable()).getBitmap();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0; the event goes straight to
        // the view, skipping the window.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The bitmap point under view point (x, y) as the image is fitted now. */
    private int[] under(float x, float y) {
        Matrix inverse = new Matrix();
        // The image view matrix maps bitmap points to view points, so its inverse maps back. For
        // example, if the image were fitted at scale 2 with offset (0, 10), view point (130, 60)
        // would map to bitmap (65, 25); the int cast truncates.
        a.mainImage.getImageViewMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return new int[]{(int) p[0], (int) p[1]};
    }

    private int pixel(int[] p) {
        // Reads the activity's current main bitmap, not the drawable on screen.
        return a.getMainBit().getPixel(p[0], p[1]);
    }

    @Test
    public void imageShowsAndMenuOpensEachPanel() throws Exception {
        start(null);
        assertTrue(shown().sameAs(BitmapFactory.decodeFile(in.getPath())));
        // Buttons and panels are paired by index, and mode is expected to be 1, 2 and 3 in that
        // order.
        int[] buttons = {R.id.btn_paint, R.id.btn_sticker, R.id.btn_adjust};
        Class<?>[] panels = {PaintFragment.class, StickerTypeFragment.class, StickerEditFragment.class};
        for (int i = 0; i < 3; i++) {
            click(buttons[i]);
            assertEquals(i + 1, a.mode);
            assertFalse(menuShown());
            assertTrue(panels[i].isInstance(a.getSupportFragmentManager().findFragmentById(R.id.panel_container)));
            // Returning to the main menu each round makes every button click start from the menu.
            a.backToMain();
            idle();
        }
    }

    @Test
    public void undoRedoGreyUntilAStepThenStepThroughEdits() throws Exception {
        StickerEditFragment f = openAdjust();
        Bitmap orig = a.getMainBit();
        assertFalse(lit(R.id.uodo_btn));
        assertFalse(lit(R.id.redo_btn));
        // Adjust tabs 2 and 5, each applied, give two undo steps e1 and e2 on top of the original.
        tab(f.tabLayout, 2).performClick();
        f.applyButton.performClick();
        Bitmap e1 = a.getMainBit();
        tab(f.tabLayout, 5).performClick();
        f.applyButton.performClick();
        Bitmap e2 = a.getMainBit();
        assertTrue(lit(R.id.uodo_btn));
        // Two undos walk e2 to e1 to the original, the same bitmap objects rather than copies.
        click(R.id.uodo_btn);
        assertSame(e1, a.getMainBit());
        click(R.id.uodo_btn);
        assertSame(orig, shown());
        assertFalse(lit(R.id.uodo_btn));
        assertTrue(lit(R.id.redo_btn));
        // A third undo at the floor leaves the original in place.
        click(R.id.uodo_btn);
        assertSame(orig, a.getMainBit());
        // Two redos climb back to e2, after which redo is greyed.
        click(R.id.redo_btn);
        click(R.id.redo_btn);
        assertSame(e2, shown());
        assertFalse(lit(R.id.redo_btn));
    }

    private PaintFragment openPaint() throws Exception {
        start(null);
        click(R.id.btn_paint);
        return a.mainMenu.paintFragment;
    }

    @Test
    public void paintColourTabsWidthSeekBarAndEraser() throws Exception {
        PaintFragment f = openPaint();
        // Colour tab 8 is expected to set the brush to #c52236.
        tab(f.tabColor, 8).performClick();
        assertEquals(Color.parseColor("#c52236"), a.paintView.paint.getColor());
        assertEquals(8, f.tabColor.getSelectedTabPosition());
        // The eraser disables its own button and puts a transfer mode on the paint.
        f.eraserView.performClick();
        assertFalse(f.eraserView.isEnabled());
        assertNotNull(a.paintView.paint.getXfermode());
        View bar = f.seekbarWidth;
        // The drag starts at x 10 and ends mid-bar; the preview shows during the move and hides on
        // release, and the final progress must exceed 10.
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, 10, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y);
        assertEquals(View.VISIBLE, f.paintModeView.getVisibility());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y);
        assertEquals(View.GONE, f.paintModeView.getVisibility());
        int width = f.seekbarWidth.getProgress();
        assertTrue(width > 10);
        assertEquals(width, f.paintModeView.getStokenWidth(), 0f);
        assertEquals(width, a.paintView.paint.getStrokeWidth(), 0f);
        assertNotNull(a.paintView.paint.getXfermode());
        // Choosing a colour again clears the eraser's transfer mode and re-enables the eraser
        // button.
        tab(f.tabColor, 2).performClick();
        assertEquals(Color.parseColor("#7f7f7f"), a.paintView.paint.getColor());
        assertNull(a.paintView.paint.getXfermode());
        assertTrue(f.eraserView.isEnabled());
    }

    @Test
    public void paintStrokeIsBurntIntoTheImageOnOk() throws Exception {
        PaintFragment f = openPaint();
        tab(f.tabColor, 8).performClick();
        // A horizontal stroke from x 60 to 200, 7 px below the view's centre; view x 130 lies on
        // it and 30 px lower lies off it.
        float y = a.paintView.getHeight() / 2f + 7;
        touch(a.paintView, MotionEvent.ACTION_DOWN, 60, y);
        touch(a.paintView, MotionEvent.ACTION_MOVE, 200, y);
        touch(a.paintView, MotionEvent.ACTION_UP, 200, y);
        // Both points are mapped to bitmap coordinates before OK is pressed.
        int[] stroke = under(130, y), beside = under(130, y + 30);
        a.findViewById(R.id.ok_btn).performClick();
        // The stroke is not merged by the time the click returns, so the test polls until mode is
        // back to 0.
        waitFor(() -> a.mode == 0);
        assertEquals(Color.parseColor("#c52236"), pixel(stroke));
        assertEquals(Color.WHITE, pixel(beside));
        assertTrue(lit(R.id.uodo_btn));
        assertEquals(View.GONE, a.paintView.getVisibility());
        assertTrue(menuShown());
    }

    @Test
    public void paintCancelDropsTheStrokes() throws Exception {
        openPaint();
        Bitmap orig = a.getMainBit();
        touch(a.paintView, MotionEvent.ACTION_DOWN, 60, 60);
        touch(a.paintView, MotionEvent.ACTION_MOVE, 200, 60);
        // Before cancel the stroke lives only in the paint view's own bitmap, red by default, at
        // view coordinates.
        assertEquals(Color.RED, a.paintView.getPaintBit().getPixel(130, 60));
        click(R.id.cancle_btn);
        // Cancel clears that layer to transparent and leaves the main bitmap as the same object,
        // with no undo step.
        assertEquals(Color.TRANSPARENT, a.paintView.getPaintBit().getPixel(130, 60));
        assertSame(orig, a.getMainBit());
        assertFalse(lit(R.id.uodo_btn));
        assertEquals(0, a.mode);
        assertTrue(menuShown());
    }

    private StickerTypeFragment openStickers() throws Exception {
        start(null);
        click(R.id.btn_sticker);
        return a.mainMenu.stickerTypeFragment;
    }

    private void tapSticker(StickerTypeFragment f, int page, int position) {
        // The page is selected first so its grid has laid out the child at position before the
        // click.
        f.viewPager.setCurrentItem(page);
        GridView grid = (GridView) f.pageViews.get(page);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void stickerTabsFollowThePagerAndMoveIt() throws Exception {
        StickerTypeFragment f = openStickers();
        // The panel opens on tab 1, and pager and tabs follow each other both ways.
        assertEquals(1, f.tabLayout.getSelectedTabPosition());
        f.viewPager.setCurrentItem(3);
        assertEquals(3, f.tabLayout.getSelectedTabPosition());
        GridView page3 = (GridView) f.pageViews.get(3);
        // Page 3's adapter items follow group3Ids in order.
        for (int i = 0; i < 10; i++) assertEquals(f.group3Ids[i], page3.getAdapter().getItem(i));
        tab(f.tabLayout, 5).performClick();
        assertEquals(5, f.viewPager.getCurrentItem());
        tab(f.tabLayout, 0).performClick();
        assertEquals(0, f.viewPager.getCurrentItem());
    }

    @Test
    public void stickerTapPutsItOnTheImageAndInTheLastTenRecent() throws Exception {
        StickerTypeFragment f = openStickers();
        tapSticker(f, 2, 3);
        // One tap adds one sticker with the asset's bitmap and puts its id first in the recent
        // grid.
        assertEquals(1, a.stickerView.getBank().size());
        assertTrue(a.stickerView.getBank().get(0).bitmap.sameAs(f.loadAssetBitmap("stickers/type2/3.png")));
        assertEquals(f.group2Ids[3], f.gridAdapter.getItem(0));
        // Twenty more taps give 21 stickers on the image, but the store keeps only ten ids, newest
        // first: group5 ids 9 down to 0.
        for (int i = 0; i < 10; i++) tapSticker(f, 1, i);
        for (int i = 0; i < 10; i++) tapSticker(f, 5, i);
        assertEquals(21, a.stickerView.getBank().size());
        List<Integer> recent = RecentTicketStore.instance.loadTickets(a);
        assertEquals(10, recent.size());
        assertEquals(f.group5Ids[9], (int) recent.get(0));
        assertEquals(f.group5Ids[0], (int) recent.get(9));
    }

    @Test
    public void recentPagePutsItsStickersAgain() throws Exception {
        StickerTypeFragment f = openStickers();
        tapSticker(f, 3, 4);
        // Page 0 is the recent page; its first cell holds the type3 sticker 4 just tapped, so
        // tapping it adds that sticker again.
        tapSticker(f, 0, 0);
        assertEquals(2, a.stickerView.getBank().size());
        assertTrue(a.stickerView.getBank().get(1).bitmap.sameAs(f.loadAssetBitmap("stickers/type3/4.png")));
        // With one recent entry, position 5 is empty and adding nothing leaves the count at 2.
        tapSticker(f, 0, 5);
        assertEquals(2, a.stickerView.getBank().size());
        GridView recent = (GridView) f.pageViews.get(0);
        View cell = f.gridAdapter.getView(0, null, recent);
        assertNotNull(((ImageView) cell.findViewById(R.id.item_image)).getDrawable());
        // The adapter reuses the passed cell and clears its image for an empty position.
        assertSame(cell, f.gridAdapter.getView(5, cell, recent));
        assertNull(((ImageView) cell.findViewById(R.id.item_image)).getDrawable());
    }

    @Test
    public void stickerOkBurnsStickersIntoTheImage() throws Exception {
        StickerTypeFragment f = openStickers();
        tapSticker(f, 1, 0);
        Bitmap sticker = a.stickerView.getBank().get(0).bitmap;
        // Point (24, 24) of the sticker bitmap goes through the sticker's matrix to view space,
        // then to the main bitmap; 40 view px to its right is expected to stay white.
        float[] c = {24, 24};
        a.stickerView.getBank().get(0).matrix.mapPoints(c);
        int[] centre = under(c[0], c[1]), beside = under(c[0] + 40, c[1]);
        a.findViewById(R.id.ok_btn).performClick();
        // The saving dialog shows while the stickers are merged and closes once mode returns to 0.
        assertTrue(f.savingDialog.isShowing());
        waitFor(() -> a.mode == 0);
        assertFalse(f.savingDialog.isShowing());
        assertEquals(sticker.getPixel(24, 24), pixel(centre));
        assertEquals(Color.WHITE, pixel(beside));
        // After merging, the sticker list is emptied and the sticker view hidden.
        assertTrue(a.stickerView.getBank().isEmpty());
        assertEquals(View.GONE, a.stickerView.getVisibility());
        assertTrue(lit(R.id.uodo_btn));
        assertTrue(menuShown());
    }

    @Test
    public void stickerCancelHidesThePanel() throws Exception {
        StickerTypeFragment f = openStickers();
        tapSticker(f, 1, 0);
        Bitmap orig = a.getMainBit();
        // Cancel hides the sticker view without touching the main bitmap or adding an undo step.
        click(R.id.cancle_btn);
        assertEquals(View.GONE, a.stickerView.getVisibility());
        assertEquals(0, a.mode);
        assertSame(orig, a.getMainBit());
        assertFalse(lit(R.id.uodo_btn));
        assertTrue(menuShown());
    }

    private StickerEditFragment openAdjust() throws Exception {
        start(null);
        click(R.id.btn_adjust);
        return a.mainMenu.stickerEditFragment;
    }

    @Test
    public void adjustTabShowsTheLayerAtItsAlphaOverTheImage() throws Exception {
        StickerEditFragment f = openAdjust();
        int previous = -1;
        for (int i = 0; i < f.tabLayout.getTabCount(); i++) {
            tab(f.tabLayout, i).performClick();
            assertEquals(View.VISIBLE, f.adjustView.getVisibility());
            assertEquals(a.mainImage.getBitmapRect(), f.adjustView.rect);
            // The adjust layer is drawn into a spare bitmap and its alpha is read at the centre of
            // the image rect it covers; tab 0 must be clear and each later tab strictly more
            // opaque.
            Bitmap layer = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
            f.adjustView.draw(new Canvas(layer));
            int alpha = Color.alpha(layer.getPixel((int) f.adjustView.rect.centerX(), (int) f.adjustView.rect.centerY()));
            // each tab darker than the one before, tab 0 clear
            assertTrue(i == 0 ? alpha == 0 : alpha > previous);
            previous = alpha;
        }
        // While a layer shows, the menu button is disabled and the panel is out of main mode.
        assertFalse(f.menuButton.isEnabled());
        assertFalse(f.inMainMode);
    }

    @Test
    public void adjustToggleAppliesTheLayerAsAnUndoStep() throws Exception {
        StickerEditFragment f = openAdjust();
        Bitmap orig = a.getMainBit();
        tab(f.tabLayout, 3).performClick();
        int alpha = Color.alpha(f.adjustView.color);
        f.applyButton.performClick();
        assertNotSame(orig, a.getMainBit());
        // The test expects the red channel of white to fall by the layer's alpha, within 1 for
        // rounding, as source-over blending of a zero-red layer gives: alpha 96 leaves red 159.
        assertEquals(255 - alpha, Color.red(a.getMainBit().getPixel(80, 50)), 1);
        assertTrue(lit(R.id.uodo_btn));
        assertEquals(View.GONE, f.adjustView.getVisibility());
        assertTrue(f.menuButton.isEnabled());
        assertTrue(f.inMainMode);
    }

    @Test
    public void adjustHideDropsResetRestoresAndCloseReturnsToMenu() throws Exception {
        StickerEditFragment f = openAdjust();
        Bitmap orig = a.getMainBit();
        tab(f.tabLayout, 4).performClick();
        // Hiding the layer drops it without applying, so the main bitmap and undo state stay
        // unchanged.
        click(R.id.adjust_cancel);
        assertEquals(View.GONE, f.adjustView.getVisibility());
        assertSame(orig, a.getMainBit());
        assertFalse(lit(R.id.uodo_btn));
        tab(f.tabLayout, 4).performClick();
        // Reset returns to tab 0, hides the layer and keeps the original bitmap on screen.
        click(R.id.adjust_reset);
        assertEquals(0, f.tabLayout.getSelectedTabPosition());
        assertEquals(View.GONE, f.adjustView.getVisibility());
        assertTrue(f.menuButton.isEnabled());
        assertSame(orig, shown());
        // The menu button leaves the panel: mode 0, no fragment in the panel container, menu
        // visible.
        f.menuButton.performClick();
        idle();
        assertEquals(0, a.mode);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.panel_container));
        assertTrue(menuShown());
    }

    @Test
    public void saveWritesTheImageBroadcastsAndFinishes() throws Exception {
        File out = new File(app.getCacheDir(), "out/edited.png");
        start(out.getPath());
        click(R.id.save_btn);
        // The save runs within click and idle, so the file is complete at once; the last broadcast
        // sent carries the action below.
        assertTrue(BitmapFactory.decodeFile(out.getPath()).sameAs(a.getMainBit()));
        assertTrue(a.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.update.sdcard.data", sent.get(sent.size() - 1).getAction());

        File dir = new File(app.getCacheDir(), "captures");
        // The storage path is given with a trailing separator; the generated name is an
        // underscore, digits and .tqy.
        ScreenUtil.setStoragePath(dir.getPath() + File.separator);
        start(null);
        click(R.id.save_btn);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("_\\d+\\.tqy"));
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(a.getMainBit()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void bitmapHistoryTrimsDropsRedoAndStopsAtTheFloor() {
        BitmapHistory h = new BitmapHistory();
        Bitmap[] b = new Bitmap[12];
        for (int i = 0; i < 12; i++) b[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Eleven pushes keep ten entries, b1 to b10; the dropped oldest, b0, is recycled.
        for (int i = 0; i < 11; i++) h.push(b[i]);
        assertEquals(10, h.bitmaps.size());
        assertTrue(b[0].isRecycled());
        // Each undo returns the new current entry, b9 down to b1; at b1, the floor, undo returns
        // null.
        for (int i = 9; i >= 1; i--) assertSame(b[i], h.undo());
        assertNull(h.undo());
        assertSame(b[2], h.redo());
        // Redo moved to b2, so pushing b11 drops the redo entries b3 to b10, of which b3 and b10
        // are checked as recycled.
        h.push(b[11]);
        assertEquals(asList(b[1], b[2], b[11]), h.bitmaps);
        assertTrue(b[3].isRecycled() && b[10].isRecycled());
        assertNull(h.redo());
        assertSame(b[2], h.undo());
        // A null push is refused and returns false.
        assertFalse(h.push(null));
        h.clear();
        // After clear, a push succeeds and becomes the current entry.
        assertTrue(h.push(b[11] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertSame(b[11], h.getCurrent());
    }

    @Test
    public void recentStoreMovesAReAddedIdToTheFront() {
        RecentTicketStore store = new RecentTicketStore();
        // Twelve adds keep the ten newest, 12 down to 3; re-adding 7 moves it to the front with no
        // duplicate, and id 0 is expected to leave the list unchanged.
        for (int i = 1; i <= 12; i++) store.addRecent(app, i);
        store.addRecent(app, 7);
        store.addRecent(app, 0);
        assertEquals(asList(7, 12, 11, 10, 9, 8, 6, 5, 4, 3), store.loadTickets(app));
        // Adding 13 pushes out the oldest, 3.
        store.addRecent(app, 13);
        assertEquals(asList(13, 7, 12, 11, 10, 9, 8, 6, 5, 4), store.loadTickets(app));
    }
}
