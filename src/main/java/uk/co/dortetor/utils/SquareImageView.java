/*
 * Makes an image view square: the normal image measuring runs first, then its measured width is
 * reused as the height.
 */
package uk.co.dortetor.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) 
    { super(context); }


    public SquareImageView(Context context, AttributeSet attrs) 
    { super(context, attrs); }



    public SquareImageView(Context context, AttributeSet attrs, int defStyle) 
    { super(context, attrs, defStyle); }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height worked out by super.onMeasure is thrown away. A view measured 300 wide
        // becomes 300 by 300, whatever height spec the parent gave.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
