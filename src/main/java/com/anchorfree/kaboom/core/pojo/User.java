package com.anchorfree.kaboom.core.pojo;

/**
 * A server user; the avatar is a URL, one containing "/placeholder_avatar" when none is set. Two
 * users are equal when their ids match.
 */
public class User {

    private int id;
    private String name;
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return id == ((User) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
