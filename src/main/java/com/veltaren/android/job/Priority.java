package com.veltaren.android.job;

/**
 * The job queue's priorities: a higher value runs first.
 */
public enum Priority {
  /**
   * USER_FACING (10) runs before SYNC (1) when both are waiting.
   */
  SYNC(1), USER_FACING(10);

  private final int value;

  Priority(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
