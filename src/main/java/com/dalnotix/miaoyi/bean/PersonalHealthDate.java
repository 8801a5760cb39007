/*
 * The request side is write-only: six setters fill the token and the health fields to send, and
 * only the reply code can be read back.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 用户健康信息的更新：提交参数与返回结果
 */
public class PersonalHealthDate {
    private String token;
    private String allergy;
    private String previous_history;
    private String height;
    private String weight;
    /**
     * Age is sent as a String, like height and weight; nothing here checks the value.
     */
    private String age;
    private String code;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public void setPrevious_history(String previous_history) {
        this.previous_history = previous_history;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCode() {
        return code;
    }
}
