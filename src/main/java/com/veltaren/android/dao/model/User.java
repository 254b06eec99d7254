/*
 * Holds a user from the API; only the id is kept.
 */
package com.veltaren.android.dao.model;

public class User {
  private Long id;

  public Long getId() {
    return id;
  }
}
