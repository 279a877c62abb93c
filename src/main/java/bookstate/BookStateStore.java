package bookstate;

import com.tormelin.storage.KVFactory;
import com.tormelin.storage.KVStorage;

/** A book's stored state under a source's key (key-value store "book_state"; 0 when none is stored). */
public final class BookStateStore {
    private static final BookStateStore INSTANCE = new BookStateStore();

    public static BookStateStore getInstance() {
        return INSTANCE;
    }

    public int getState(String stateKey, String bookId) {
        KVStorage store = KVFactory.getByName("book_state");
        return store.getInt(stateKey + "/" + bookId, 0);
    }
}
