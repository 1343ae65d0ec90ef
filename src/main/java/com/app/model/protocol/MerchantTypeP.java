/*
 * Holds a two-level tree of merchant business categories: each CategoriesBean has an id, a name
 * and its SubCategoriesBean children. Both levels are read-only.
 */
package com.app.model.protocol;

import com.app.model.form.Form;

import java.util.List;

/**
 * Business categories of merchants.
 */
public class MerchantTypeP extends BaseProtocol {
    private List<CategoriesBean> categories;

    public List<CategoriesBean> getCategories() {
        return categories;
    }

    /**
     * First level; sub_categories reads as null when unset.
     */
    public static class CategoriesBean extends Form {
        private int id;
        private String name;
        private List<SubCategoriesBean> sub_categories;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<SubCategoriesBean> getSub_categories() {
            return sub_categories;
        }

        /**
         * Second level; it holds no link back to its parent, so the parent is known only from the
         * list it sits in.
         */
        public static class SubCategoriesBean extends Form {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
