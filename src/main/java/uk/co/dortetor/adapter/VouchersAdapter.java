/*
 * Fills a list row for each voucher with its header, message and image. Glide loads the image
 * asynchronously from the uploads base URL, the app slug, a slash and the voucher's trimmed path.
 * It shows the logo until the image arrives and then crops it to rounded corners.
 */
package uk.co.dortetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Voucher;

public class VouchersAdapter extends ArrayAdapter<Voucher> {

    public VouchersAdapter(Context context, ArrayList<Voucher> vouchers) {
        super(context, 0, vouchers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Both URL parts are read from string resources on every getView call.
        String strUploadsURL = getContext().getResources().getString(R.string.url_uploads);
        String strAPPSlug = getContext().getResources().getString(R.string.app_slug);

        Voucher voucher = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_voucher, parent, false);
        }

        TextView txtHeader = (TextView) convertView.findViewById(R.id.ivHeader);
        TextView txtMessage = (TextView) convertView.findViewById(R.id.ivMessage);
        ImageView imgVoucher = (ImageView) convertView.findViewById(R.id.ivImage);

        txtHeader.setText(voucher.getVoucherHeader());
        txtMessage.setText(voucher.getVoucherMessage());

        // Loading into the view replaces any earlier request on a recycled row, and
        // RoundedCorners(25) uses a 25-pixel radius.
        Glide.with(convertView)
                .load(strUploadsURL.concat(strAPPSlug).concat("/").concat(voucher.getVoucherUrl().trim()))
                .apply(RequestOptions.placeholderOf(R.drawable.logo))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                .into(imgVoucher);

        return convertView;
    }
}
