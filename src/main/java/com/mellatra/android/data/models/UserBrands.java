/*
 * Groups a flat list of user brands into categories and derives filtered views of those groups.
 * getCategorizedBrands turns data.brands into CategorizedBrand entries holding Brand copies;
 * getSuggestedBrands and searchUserBrands take such a grouped list and return new lists without
 * changing it. All three keep the input order of categories and brands.
 */
package com.mellatra.android.data.models;

import java.util.ArrayList;
import java.util.Locale;

public class UserBrands {
    public int status;
    public String message;
    public UserBrandsData data;

    /**
     * Keeps only brands flagged is_suggested, wrapped in new CategorizedBrand objects with the
     * same id and name; categories with no suggested brand are dropped. The Brand objects
     * themselves are shared with the input.
     */
    public ArrayList<CategorizedBrand> getSuggestedBrands(ArrayList<CategorizedBrand> categorizedBrands) {
        ArrayList<CategorizedBrand> suggestedBrands = new ArrayList<>();
        for (CategorizedBrand categorizedBrand : categorizedBrands) {
            ArrayList<Brand> brands = new ArrayList<>();
            for (Brand brand : categorizedBrand.brands)
                if (brand.is_suggested)
                    brands.add(brand);
            if (brands.size() > 0) {
                CategorizedBrand suggestedCategorizedBrand = new CategorizedBrand();
                suggestedCategorizedBrand.categoryId = categorizedBrand.categoryId;
                suggestedCategorizedBrand.categoryName = categorizedBrand.categoryName;
                suggestedCategorizedBrand.brands = brands;
                suggestedBrands.add(suggestedCategorizedBrand);
            }
        }
        return suggestedBrands;
    }

    /**
     * Case-insensitive substring match in the default locale. A category whose name matches is
     * added as the same object with all its brands; otherwise a new category holding only the
     * matching brands is added, and one with none is skipped. An empty query matches every name,
     * so every category comes back whole.
     */
    public ArrayList<CategorizedBrand> searchUserBrands(ArrayList<CategorizedBrand> categorizedBrands, String query) {
        ArrayList<CategorizedBrand> brands = new ArrayList<>();
        for (CategorizedBrand categorizedBrand : categorizedBrands) {
            if (categorizedBrand.categoryName.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))
                brands.add(categorizedBrand);

            else {
                ArrayList<Brand> searchedBrands = new ArrayList<>();
                for (Brand brand : categorizedBrand.brands) {
                    if (brand.name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))
                        searchedBrands.add(brand);
                }
                if (searchedBrands.size() > 0) {
                    CategorizedBrand searchedCategorizedBrand = new CategorizedBrand();
                    searchedCategorizedBrand.categoryId = categorizedBrand.categoryId;
                    searchedCategorizedBrand.categoryName = categorizedBrand.categoryName;
                    searchedCategorizedBrand.brands = searchedBrands;
                    brands.add(searchedCategorizedBrand);
                }
            }
        }

        return brands;
    }

    /**
     * Needs data and data.brands non-null. Categories appear in first-seen order and take their
     * name from their first brand; e.g. A (cat 2), B (cat 5), C (cat 2) gives [2: A, C] and [5:
     * B].
     */
    public ArrayList<CategorizedBrand> getCategorizedBrands() {
        ArrayList<CategorizedBrand> categorizedBrands = new ArrayList<>();
        for (UserBrandsData.UserBrand userBrand : data.brands) {
            if (!containsCategory(categorizedBrands, userBrand.category_id)) {
                CategorizedBrand categorizedBrand = new CategorizedBrand();
                categorizedBrand.categoryId = userBrand.category_id;
                categorizedBrand.categoryName = userBrand.category_name;
                categorizedBrand.brands = new ArrayList<>();
                categorizedBrands.add(categorizedBrand);
            }
            // containsCategory keeps category ids unique, so exactly one group matches and each
            // brand is added once.
            for (CategorizedBrand categorizedBrand : categorizedBrands) {
                if (categorizedBrand.categoryId == userBrand.category_id) {
                    Brand brand = new Brand();
                    brand.id = userBrand.id;
                    brand.name = userBrand.name;
                    brand.image_logo_url = userBrand.image_logo_url;
                    brand.is_selected = userBrand.is_selected;
                    brand.is_suggested =  userBrand.is_suggested;
                    categorizedBrand.brands.add(brand);
                }
            }
        }
        return categorizedBrands;
    }

    private boolean containsCategory(ArrayList<CategorizedBrand> categorizedBrands, int categoryId) {
        for(CategorizedBrand categorizedBrand : categorizedBrands){
            if(categorizedBrand.categoryId == categoryId) return true;
        }
        return false;
    }

    public class UserBrandsData {
        public ArrayList<UserBrand> brands;

        public class UserBrand {
            public int id;
            public String name;
            public int category_id;
            public String category_name;
            public String image_logo_url;
            public boolean is_selected;
            public boolean is_suggested;
        }
    }

    public class CategorizedBrand {
        public int categoryId;
        public String categoryName;
        public ArrayList<Brand> brands;
    }

    public class Brand {
        public int id;
        public String name;
        public String image_logo_url;
        public boolean is_selected;
        public boolean is_suggested;
    }
}
