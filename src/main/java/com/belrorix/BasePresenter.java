package com.belrorix;

/**
 * Interface for all presenters
 *
 */

public interface BasePresenter {

  /**
   * ApActivity calls this on every onResume.
   */
  void start();

}
