/*
 * Parsed answer with the scrolling banners of the home page.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.BannersB;

import java.util.List;

/**
 * The home page banners.
 */
public class BannerP extends BaseProtocol {
    private List<BannersB> scroll_banners;

    public List<BannersB> getScroll_banners() {
        return scroll_banners;
    }
}
