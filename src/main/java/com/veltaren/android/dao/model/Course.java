/*
 * Carries one course between the API, the database and the jobs. Every field is boxed, so null
 * means the value is unknown, and CourseModel then keeps the stored value instead of overwriting
 * it.
 */
package com.veltaren.android.dao.model;

/**
 * The constructor takes values in the same order as the database columns that CourseModel.load
 * reads.
 */
public class Course {
  private Long id;
  private String title;
  private Integer sortOrder;
  private Boolean isMyCourse;
  private String localPriceCurrencyCode;
  private Long localPriceAmountMicros;

  public Course(Long id, String title, Integer sortOrder, Boolean isMyCourse,
      String localPriceCurrencyCode, Long localPriceAmountMicros) {
    this.id = id;
    this.title = title;
    this.sortOrder = sortOrder;
    this.isMyCourse = isMyCourse;
    this.localPriceCurrencyCode = localPriceCurrencyCode;
    this.localPriceAmountMicros = localPriceAmountMicros;
  }

  public Long getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public Integer getSortOrder() {
    return sortOrder;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public Boolean isMyCourse() {
    return isMyCourse;
  }

  public void setIsMyCourse(boolean isMyCourse) {
    this.isMyCourse = isMyCourse;
  }

  public String getLocalPriceCurrencyCode() {
    return localPriceCurrencyCode;
  }

  public Long getLocalPriceAmountMicros() {
    return localPriceAmountMicros;
  }
}
