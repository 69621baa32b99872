/*
 * Holds one filter condition for a like-style query: the field, operator and value, the field's
 * storage and basic types, and flags and table details that say where the field is indexed and
 * whether the condition passed its checks. The nested builder sets the field, value, types and
 * sub-attribute flag in its constructor, sets the operator in addOperation, and returns its single
 * instance. Every other field stays null or false until its setter is called. Only jsonPathId is
 * copied on get and set; all other fields are kept exactly as given.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 操作过滤条件基本的bean
 * 不建议直接new LikeQueryFilterItemPo去手动设置，比较容易出错
 * 建议使用LikeQueryFilterItemPoBuilder进行构建LikeQueryFilterItemPo
 *
 */
public class LikeQueryFilterItemPo implements Serializable {
    private static final long serialVersionUID = 123614620489809062L;

    //----------------------------------------反序列化字段---------------------------------
    // 经过优化后的表字段，可能是xxx__n,xx__s
    private String field;

    // 操作符 or,and 等
    private String op;

    // 过滤的值
    private Object fieldValue;

    // 字段的数据类型，如string,instant等   每个类型对应一个table
    private String fieldType;

    // 如果是用在图数据库，可以存模板id
    private byte[] jsonPathId;

    // 字段的基础类型:(instant,string,int,number)
    private String fieldBasicType;

    // 是否是子属性
    private boolean sonAttribute;

    // 定义：关键索引和特殊索引字段才有值，例如图数据库的就是空，特殊索引字段就是"spec_index_x_y"
    private String tableField;

    // 索引的方式，不去智能索引，直接可以传入的参数，例如按照例如normal_index、fast_index等表，注：并不是智能索引的结果返回。  外部的原始值   可能有fast_index，normal_index，special_index
    private String fieldIndexType;

    // 标识传入的过滤条件的特殊字段是否在关键的特殊字段定义表中,如果是true就表示在定义表中
    private boolean serviceFieldInSpecial;

    // 服务特殊索引字段时，标识是否是服务的子服务中的字段
    @JsonProperty("isMemberService")
    private boolean memberService;

    // 校验结果：是否是非法条件
    private boolean inValidCondition;

    // 是否在关键索引中存在，是关键索引置为true
    private boolean fastStatisticsField;


    //--------------------------------------------------getter/setter---------------------------------------------------------

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Copies out, so a caller editing the returned array doesn't change the template id held here;
     * null stays null.
     */
    public byte[] getJsonPathId() {
        return ArrayUtils.clone(jsonPathId);
    }

    public void setJsonPathId(byte[] jsonPathId) {
        this.jsonPathId = ArrayUtils.clone(jsonPathId);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldBasicType() {
        return fieldBasicType;
    }

    public void setFieldBasicType(String fieldBasicType) {
        this.fieldBasicType = fieldBasicType;
    }

    public boolean isSonAttribute() {
        return sonAttribute;
    }

    public void setSonAttribute(boolean sonAttribute) {
        this.sonAttribute = sonAttribute;
    }

    public String getTableField() {
        return tableField;
    }

    public void setTableField(String tableField) {
        this.tableField = tableField;
    }

    public String getFieldIndexType() {
        return fieldIndexType;
    }

    public void setFieldIndexType(String fieldIndexType) {
        this.fieldIndexType = fieldIndexType;
    }

    public boolean isServiceFieldInSpecial() {
        return serviceFieldInSpecial;
    }

    public void setServiceFieldInSpecial(boolean serviceFieldInSpecial) {
        this.serviceFieldInSpecial = serviceFieldInSpecial;
    }

    public boolean isMemberService() {
        return memberService;
    }

    /**
     * Carries the same JsonProperty as the field, so JSON input under the name isMemberService is
     * bound to this setter.
     */
    @JsonProperty("isMemberService")
    public void setMemberService(boolean memberService) {
        this.memberService = memberService;
    }

    /**
     * true marks the condition as invalid. The field defaults to false, so a condition counts as
     * valid until a check sets it.
     */
    public boolean isInValidCondition() {
        return inValidCondition;
    }

    public void setInValidCondition(boolean inValidCondition) {
        this.inValidCondition = inValidCondition;
    }

    public boolean isFastStatisticsField() {
        return fastStatisticsField;
    }

    public void setFastStatisticsField(boolean fastStatisticsField) {
        this.fastStatisticsField = fastStatisticsField;
    }

    //--------------------------------------------------------构建器---------------------------------------------------------
    public static class LikeQueryFilterItemPoBuilder {
        /**
         * The one object that every builder call writes into. It is created together with the
         * builder, so each build call on the same builder returns that same object.
         */
        private final LikeQueryFilterItemPo likeQueryFilterItemPo = new LikeQueryFilterItemPo();

        /**
         * Writes straight into the private fields of the object being built, which the nested
         * class is allowed to do. op, tableField, jsonPathId and the remaining flags are left
         * unset.
         */
        public LikeQueryFilterItemPoBuilder(String field, Object fieldValue, String fieldType, String fieldBasicType, boolean isSonAttribute) {
            this.likeQueryFilterItemPo.field = field;
            this.likeQueryFilterItemPo.fieldValue = fieldValue;
            this.likeQueryFilterItemPo.fieldType = fieldType;
            this.likeQueryFilterItemPo.fieldBasicType = fieldBasicType;
            this.likeQueryFilterItemPo.sonAttribute = isSonAttribute;
        }


        /**
         * Returns this builder so calls can be chained, e.g. new LikeQueryFilterItemPoBuilder(f,
         * v, t, b, false).addOperation(op).buildLikeQueryFilterItemPo(). A second call replaces
         * the operator, even on an object that was already built.
         */
        public LikeQueryFilterItemPoBuilder addOperation(String op) {
            this.likeQueryFilterItemPo.op = op;
            return this;

        }

        /**
         * Hands back the same instance each time rather than a copy, so later builder calls also
         * change any object it has already returned.
         */
        public LikeQueryFilterItemPo buildLikeQueryFilterItemPo() {
            return this.likeQueryFilterItemPo;
        }

        /**
         * With this constructor every field of the built object stays at its default until
         * addOperation or the object's own setters fill it.
         */
        public LikeQueryFilterItemPoBuilder() {
        }

    }
}
