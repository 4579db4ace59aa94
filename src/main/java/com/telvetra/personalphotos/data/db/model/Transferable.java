/*
 * Base for records synced with a server, holding the server id, retry count and transfer state
 * that every subtype shares. Each subtype supplies a builder, either empty or filled from a
 * database Cursor, and a binder that writes the shared columns into ContentValues or a positional
 * SQLiteStatement. The self-referencing type parameters let builder setters return the concrete
 * builder type for chaining. The column names id, retry_count and transfer_state are fixed here
 * for both reading and writing.
 */
package com.telvetra.personalphotos.data.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.data.db.enums.TransferState;

@SuppressWarnings("ALL")
abstract public class Transferable<T extends Transferable<T>> {

    protected String serverId;
    protected int retryCount;
    protected TransferState transferState;

    public int getRetryCount() {
        return retryCount;
    }

    public String getServerId() {
        return serverId;
    }

    public TransferState getTransferState() {
        return transferState;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTransferState(TransferState transferState) {
        this.transferState = transferState;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    abstract public <E extends TransferableBuilder<T, E>> E getBuilder(Cursor cursor);

    abstract public <E extends TransferableBuilder<T, E>> E getBuilder();

    abstract public <E extends TransferableSqliteBinder<T>> E getBinder();

    /**
     * Builder class for {@link Transferable} instances.
     */
    abstract public static class TransferableBuilder<T extends Transferable<T>, E extends TransferableBuilder<T, E>> {

        protected T transferable;

        /**
         * Creates the target through its no-argument constructor by reflection; if that fails the
         * stack trace is printed and transferable stays null, so later setters and build would
         * throw NullPointerException.
         */
        public TransferableBuilder(Class<T> clazz) {
            try {
                transferable = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        public TransferableBuilder(Class<T> clazz, Cursor cursor) {
            this(clazz);
            // getColumnIndex gives -1 for a column the cursor lacks, so the query behind the
            // cursor has to select all three of these columns.
            transferable.serverId = cursor.getString(cursor.getColumnIndex("id"));
            transferable.retryCount = cursor.getInt(cursor.getColumnIndex("retry_count"));
            transferable.transferState = TransferState.fromValue(cursor.getInt(cursor.getColumnIndex("transfer_state")));
        }

        public E setServerId(String serverId) {
            transferable.serverId = serverId;
            // Unchecked cast that is correct only when E is the concrete builder subclass itself.
            return (E) this;
        }

        public E setTransferState(TransferState transferState) {
            transferable.transferState = transferState;
            return (E) this;
        }

        public E setRetryCount(int attemptCount) {
            transferable.retryCount = attemptCount;
            return (E) this;
        }

        /**
         * Runs the subclass checks, then returns the builder's single instance, so setter calls
         * made on the same builder afterwards change the object already returned.
         */
        public final T build() {
            validate();
            return transferable;
        }

        protected abstract void validate();
    }

    /**
     * Binder class for {@link Transferable} instances.
     */
    public static abstract class TransferableSqliteBinder<T extends Transferable<T>> {

        public void bind(T t, ContentValues values) {
            values.put("id", t.serverId);
            values.put("retry_count", t.retryCount);
            // transferState must be non-null here; its integer value is stored rather than the
            // enum.
            values.put("transfer_state", t.transferState.getValue());
        }

        public int bind(T t, SQLiteStatement statement) {
            // SQLite parameters are 1-based; the method returns the next free index, 4 after these
            // three values, where subclass binders continue with their own columns.
            int index = 1;
            // A null serverId is passed through as is, so bindValue binds SQL NULL for it.
            bindValue(statement, index++, t.serverId);
            bindValue(statement, index++, String.valueOf(t.retryCount));
            bindValue(statement, index++, String.valueOf(t.transferState.getValue()));

            return index;
        }

        protected final void bindValue(SQLiteStatement statement, int index, String value) {
            if (value == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, value);
            }
        }
    }

}
