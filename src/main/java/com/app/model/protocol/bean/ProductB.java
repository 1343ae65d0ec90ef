/*
 * Holds one product as plain fields with getters and setters: prices as strings, ordering rules,
 * stock, display flags, image and SKU lists, plus selectSku and selectNum, which carry the SKU and
 * quantity chosen for this product. Nothing here validates or computes values; every field is only
 * stored and returned, so any price arithmetic or quantity rule has to be applied by the caller.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

import java.util.List;

public class ProductB extends Form {
    private int id;
    private String name;
    /**
     * Prices, including the member prices below, are held as text; nothing here parses them, so
     * code that sums or compares them must convert first and handle null or non-numeric strings.
     */
    private String amount;
    private String discount_level;
    private String gold_member_amount;
    private String standard_member_amount;
    /**
     * Starting quantity and multiple are not checked against each other or against stock; both are
     * 0 when never set.
     */
    private int start_order_num;//开始购物数量
    private int multiple_num;//购物倍数
    private int free_post_num;
    private String description;
    private String express_amount;
    /**
     * Both lists stay null until their setters run, and their getters hand back the stored list
     * itself, so changes made through a getter affect this product.
     */
    private List<ProductImagesB> product_images;
    private List<ProductSkuB> product_sku;
    private int stock;//库存
    private int sale_num;
    /**
     * The three flags are ints with no range check; any value a caller stores is returned
     * unchanged.
     */
    private int is_essence;//是否精华
    private int is_bargain;//是否抢购
    private int is_new;//是否上新
    private String image_url;
    private String image_small_url;
    /**
     * Null until setSelectSku is called, so readers must handle the case where no SKU has been
     * chosen.
     */
    private ProductSkuB selectSku=null;
    /**
     * Starts at 1, not 0, so a freshly built product already counts as one unit before the
     * quantity is changed.
     */
    private int selectNum = 1;
    private String member_amount;
    /**
     * Stored as given; it is not derived from selectNum or member_amount here, so changing the
     * quantity leaves this subtotal stale until a caller sets it again.
     */
    private String sub_total_member_amount;

    public String getSub_total_member_amount() {
        return sub_total_member_amount;
    }

    public void setSub_total_member_amount(String sub_total_member_amount) {
        this.sub_total_member_amount = sub_total_member_amount;
    }

    public String getExpress_amount() {
        return express_amount;
    }

    public void setExpress_amount(String express_amount) {
        this.express_amount = express_amount;
    }

    public String getMember_amount() {
        return member_amount;
    }

    public void setMember_amount(String member_amount) {
        this.member_amount = member_amount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDiscount_level() {
        return discount_level;
    }

    public void setDiscount_level(String discount_level) {
        this.discount_level = discount_level;
    }

    public String getGold_member_amount() {
        return gold_member_amount;
    }

    public void setGold_member_amount(String gold_member_amount) {
        this.gold_member_amount = gold_member_amount;
    }

    public String getStandard_member_amount() {
        return standard_member_amount;
    }

    public void setStandard_member_amount(String standard_member_amount) {
        this.standard_member_amount = standard_member_amount;
    }

    public int getStart_order_num() {
        return start_order_num;
    }

    public void setStart_order_num(int start_order_num) {
        this.start_order_num = start_order_num;
    }

    public int getMultiple_num() {
        return multiple_num;
    }

    public void setMultiple_num(int multiple_num) {
        this.multiple_num = multiple_num;
    }

    public int getFree_post_num() {
        return free_post_num;
    }

    public void setFree_post_num(int free_post_num) {
        this.free_post_num = free_post_num;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ProductImagesB> getProduct_images() {
        return product_images;
    }

    public void setProduct_images(List<ProductImagesB> product_images) {
        this.product_images = product_images;
    }

    public List<ProductSkuB> getProduct_sku() {
        return product_sku;
    }

    public void setProduct_sku(List<ProductSkuB> product_sku) {
        this.product_sku = product_sku;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getSale_num() {
        return sale_num;
    }

    public void setSale_num(int sale_num) {
        this.sale_num = sale_num;
    }

    public int getIs_essence() {
        return is_essence;
    }

    public void setIs_essence(int is_essence) {
        this.is_essence = is_essence;
    }

    public int getIs_bargain() {
        return is_bargain;
    }

    public void setIs_bargain(int is_bargain) {
        this.is_bargain = is_bargain;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_small_url() {
        return image_small_url;
    }

    public void setImage_small_url(String image_small_url) {
        this.image_small_url = image_small_url;
    }

    public ProductSkuB getSelectSku() {
        return selectSku;
    }

    public void setSelectSku(ProductSkuB selectSku) {
        this.selectSku = selectSku;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }
}
