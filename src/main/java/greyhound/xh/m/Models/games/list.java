/*
 * Gson-mapped wrapper that writes a list of bet under the key "list"; the constructor and the
 * setter store the given reference without copying it.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class list {
    @SerializedName("list")
    public List<bet> list;

    public list(List<bet> list)
    {
        this.list = list;
    }

    public List<bet> getList() {
        return list;
    }

    public void setList(List<bet> list) {
        this.list = list;
    }
}
