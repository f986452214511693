/*
 * Sets the inherited result type to LATTICE when type is 1 and NBEST for any other value, and
 * points result at this object.
 */
package jp.co.weltalin.android.velvovik;

public class YJVOLatticeResult extends YJVOBaseResult
{
  public YJVOLatticeResult(int type, String resultText)
  {
    if (type != 1) {
      resultType = YJVO_TYPE.NBEST;
    } else {
      resultType = YJVO_TYPE.LATTICE;
    }
    result = this;
  }
}
