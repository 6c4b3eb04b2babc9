package misazo.capture.screenshot.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo browser's page image; it keeps the single-tap listener that the pager adapter sets.
 */
public class MatrixImageView extends ImageView {
    public SingleTapListener singleTapListener;

    public interface SingleTapListener {
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(SingleTapListener listener) {
        this.singleTapListener = listener;
    }
}
