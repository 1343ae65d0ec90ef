/*
 * Holds one page of suggested search keywords; getSearch_keywords returns the held list, null when
 * unset.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.KeywordB;

import java.util.List;

/**
 * A page of search keywords.
 */
public class KeywordP extends BaseProtocol {
    private List<KeywordB> search_keywords;

    public List<KeywordB> getSearch_keywords() {
        return search_keywords;
    }
}
