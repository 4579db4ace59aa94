/*
 * ContentFilter for one FileType that redefines equality and hashing to compare the FileType
 * itself rather than the name.
 */
package com.telvetra.personalphotos.ui.model;

import com.telvetra.personalphotos.common.model.FileType;

import java.io.Serializable;

public class TypeFilter extends ContentFilter implements Serializable {

    private FileType type;

    public TypeFilter(FileType type) {
        this.type = type;
        // type must be non-null, since name() is called on it.
        this.setName(type.name());
    }

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
        this.setName(type.name());
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof TypeFilter) {
            TypeFilter inner = (TypeFilter) object;
            return inner.getType().equals(this.getType());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals, so sets of TypeFilter dedupe by type.
        return this.type.hashCode();
    }
}
