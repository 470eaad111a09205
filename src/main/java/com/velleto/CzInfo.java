/*
 * Order and role data object whose setters also write each value into the request body through
 * RequestParams.addBodyParameter. The same instance can therefore be read through getters and sent
 * as an HTTP request. Each field keeps its own value, while put records it under a wire key, such
 * as roleId under role_id and cpOrder under cporder. Product name, description and party name live
 * only in fields and never go into the body. Calling a setter twice calls addBodyParameter twice
 * with the same key.
 */
package com.velleto;

import android.net.Uri;
import android.text.TextUtils;

import com.velleto.utils.http.RequestParams;

public class CzInfo extends RequestParams {
    private String money  ="";
    private String productId = "";
    private String productName ="";
    private String productDes = "";
    /**
     * Defaults to CNY, and the constructor also puts it as fee_type, so every instance sends a
     * currency even if setFeeType is never called.
     */
    private String feeType ="CNY";//CNY USD
    private String cpOrder = "";
    private String roleId ="";
    private String roleName = "";
    private String roleLevel ="";
    private String roleVip ="";
    private String roleServerId ="";
    private String roleServerName = "";
    private String partyName = "";
    private String ext = "";
    private String sdkOrder= "";
    
    public final static String FEETYPE_CNY = "CNY";
    public final static String FEETYPE_USD = "USD";


    /**
     * Passed as the type argument to CzManager.updateRole to say which role event happened.
     */
    public final static String ROLE_CREATE = "1";       // 创建角色
    public final static String ROLE_ENTER_GAME = "2";   // 进入游戏
    public final static String ROLE_UPDATE = "3";       // 更新角色
    
    public CzInfo() {
        feeType = FEETYPE_CNY;
        put("fee_type",feeType);

    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
        // The name goes into the body under two keys, role and roleName, with the same value.
        put("role",roleName);
        put("roleName",roleName);
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
        put("money",money);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
        put("product_id",productId);
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
        put("cporder",cpOrder);
    }

    public String getSdkOrder() {
        return sdkOrder;
    }

    public void setSdkOrder(String sdkOrder) {
        this.sdkOrder = sdkOrder;
        put("order",sdkOrder);
    }

    public String getRoleServerId() {
        return roleServerId;
    }

    public void setRoleServerId(String roleServerId) {
        this.roleServerId = roleServerId;
        put("server_id",roleServerId);
    }

    public String getRoleServerName() {
        return roleServerName;
    }

    public void setRoleServerName(String RoleServerName) {
        this.roleServerName = RoleServerName;
        put("server_name",RoleServerName);
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
        put("role_id",roleId);
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLever) {
        // A null or empty level becomes "1": setRoleLevel("") stores "1" and puts role_level=1,
        // while "12" is stored and sent unchanged.
        if(!TextUtils.isEmpty(roleLever))
        {
            this.roleLevel = roleLever;
            put("role_level",roleLever);
        } else {
            this.roleLevel = "1";
            put("role_level","1");
        }
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
        put("fee_type",feeType);
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
        // Only the body copy is URI-encoded; getExt returns the raw text, so "a b" is stored as is
        // but sent as "a%20b".
        put("ext",Uri.encode(ext));
    }
    
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        // Not put into the body; only the field changes.
        this.productName = productName;
    }

    public String getProductDes() {
        return productDes;
    }

    public void setProductDes(String productDes) {
        this.productDes = productDes;
    }

    public String getPartyName() {
        // A null or empty party name reads as "无", but the field and toString keep the empty
        // value.
        if(TextUtils.isEmpty(partyName)){
            return "无";
        }
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
        put("vip_level",roleVip);
    }

    public void put(String key,String value)
    {
        // Every setter goes through here, so changing put changes how every field reaches the
        // request.
        addBodyParameter(key, value);
    }


    @Override
    public String toString() {
        return "CzInfo{" +
                "money='" + money + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDes='" + productDes + '\'' +
                ", feeType='" + feeType + '\'' +
                ", cpOrder='" + cpOrder + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleVip='" + roleVip + '\'' +
                ", roleServerId='" + roleServerId + '\'' +
                ", roleServerName='" + roleServerName + '\'' +
                ", partyName='" + partyName + '\'' +
                ", ext='" + ext + '\'' +
                ", sdkOrder='" + sdkOrder + '\'' +
                '}';
    }

}
