package id.co.bralerio.android;

import java.util.List;

/**
 * What an endless-scroll list adapter does with a page: add items at the top (newer) or at the
 * bottom (older) and leave out items it already shows.
 */
public interface GAPagingBridge<T> {

    boolean isDataSame(T data);

    List<T> removeSameDatas(List<T> datas);

    void addItemIntoTop(T data);

    void addItemIntoBottom(T data);

    void addListIntoTop(List<T> datas);

    void addListIntoBottom(List<T> datas);
}
