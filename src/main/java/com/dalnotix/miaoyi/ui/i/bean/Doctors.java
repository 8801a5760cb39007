/*
 * Read-only holder for one doctor's thirteen string fields. These run from id, name and contact
 * details to duty, department, working unit and its grade, status, isfollow and doctor_type.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 医生信息实体
 */
public class Doctors {
    /**
     * Every field stays null unless filled from outside, since the class has no setters and no
     * constructor arguments.
     */
    private String id;
    private String name;
    private String sex;
    private String photo;
    private String phone;
    private String duty;
    private String department;
    private String status;
    private String professionalField;
    private String workingUnit;
    private String workingUnitGrade;
    /**
     * isfollow and status are strings, not booleans, so compare them as text.
     */
    private String isfollow;
    private String doctor_type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    public String getDuty() {
        return duty;
    }

    public String getDepartment() {
        return department;
    }

    public String getStatus() {
        return status;
    }

    public String getProfessionalField() {
        return professionalField;
    }

    public String getWorkingUnit() {
        return workingUnit;
    }

    public String getWorkingUnitGrade() {
        return workingUnitGrade;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public String getDoctor_type() {
        return doctor_type;
    }
}
