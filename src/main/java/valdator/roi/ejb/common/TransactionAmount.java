package valdator.roi.ejb.common;

/** 
 * TransactionAmount 
 *
 * count transactions and bulk commit if necessary 
 * 
 * Examples:
 * 
 * <code>
 *   Transaction trans = new Transaction();
 *   TransactionAmount transa = new TransactionAmount(trans, 100);
 *   try {
 *     for (final GroupClientBean gb : groupNames) {
 *       // work...
 *       transa.bulkedCommit(); // commit after amount of entries 
 *     }
 *     // commit
 *     trans.commit();
 *   }
 *   finally {
 *     trans.rollback();
 *   }
 * </code>
 */
public class TransactionAmount {

  Transaction transaction;
  long amount;
  long commitAmount;

  /** 
  * Constructor 
  * @param trans Transaction 
  * @param commitAmount bulk size
  */
  public TransactionAmount(Transaction trans, long commitAmount) {
    this.transaction = trans;
    this.amount = 0;
    this.commitAmount = commitAmount;
  }

  /**
  * restart transaction after given bulk size
  */
  public void bulkedCommit() {
    this.amount++;
    // Restarts on every commitAmount-th call, e.g. with 100 after calls 100, 200, 300. A
    // commitAmount of 0 throws ArithmeticException.
    if ((this.amount % this.commitAmount) == 0) {
      this.transaction.restart();
    }
  }

}
