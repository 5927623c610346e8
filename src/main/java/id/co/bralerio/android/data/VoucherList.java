/*
 * Typed list of Voucher; getHandledClass reports Voucher.class to the base class.
 */
package id.co.bralerio.android.data;

public class VoucherList extends GAAbstractList<Voucher> {


    @Override
    public Class<Voucher> getHandledClass() {
        return Voucher.class;
    }
}
