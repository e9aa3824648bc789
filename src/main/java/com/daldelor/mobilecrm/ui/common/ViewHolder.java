/*
 * Package-private holder with one public RafNetworkImageView field.
 */
package com.daldelor.mobilecrm.ui.common;

import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;

class ViewHolder {
    public RafNetworkImageView imageView;
}
