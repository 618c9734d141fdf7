/*
 * Holds a company's name, representative, business number, phone and address as strings, read
 * through getters.
 */
package model;

/**
 * A company's basic information. The boolean constructor marks that no company was found and
 * leaves every string null.
 */
public class CompanyInfo {
    String name;
    String master;
    String bizNum;
    String tel;
    String address;
    /**
     * Stays false after the five-string constructor, since only the boolean constructor assigns
     * it.
     */
    boolean empty;

    public CompanyInfo(String name, String master, String bizNum, String tel, String address) {
        this.name = name;
        this.master = master;
        this.bizNum = bizNum;
        this.tel = tel;
        this.address = address;
    }

    /**
     * Passing false gives an object whose strings are all null, yet whose empty mark is false.
     */
    public CompanyInfo(boolean empty) {
        this.empty = empty;
    }

    public String getName() {
        return this.name;
    }

    public String getMaster() {
        return this.master;
    }

    public String getBizNum() {
        return this.bizNum;
    }

    public String getTel() {
        return this.tel;
    }

    public String getAddress() {
        return this.address;
    }
}
