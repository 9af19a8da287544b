/*
 * Holds one node of a content tree as plain fields with getters and setters, and moves it between
 * Android components as a Parcelable or through Java serialization. The parcel form carries
 * fourteen scalar fields in one fixed order, shared by writeToParcel and the private Parcel
 * constructor. childnumber and the trees list are not in the parcel, so a copy rebuilt from a
 * parcel has childnumber 0 and trees null. equals compares most fields and ignores case in
 * strings, and hashCode gives every node the same value, which stays consistent with that looser
 * equality.
 */
package com.norvazo.android.business.tree;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class MTree implements Parcelable, Serializable {

    /**
     * May be null, which toString reports as a subtree size of 0; it is not written to the parcel.
     */
    private ArrayList<MTree> trees;// 本身也有可能有多级子树

    public ArrayList<MTree> getTrees() {
        return trees;
    }

    public void setTrees(ArrayList<MTree> trees) {
        this.trees = trees;
    }

    private int id;
    private int resourceid;
    private String name;
    private String desc;
    private String nodetype;
    private String nodetypesub;
    private String iconurl;
    private int seqno;
    private int childnumlimit;
    private String publishtime;
    private String downtime;
    private String publishdate;
    private String downdate;
    private int parentid;// 本父节点id
    /**
     * Compared in equals but not written to the parcel, so it reads 0 after unparceling.
     */
    private int childnumber;

    public MTree() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResourceid() {
        return resourceid;
    }

    public void setResourceid(int resourceid) {
        this.resourceid = resourceid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNodetype() {
        return nodetype;
    }

    public void setNodetype(String nodetype) {
        this.nodetype = nodetype;
    }

    public String getNodetypesub() {
        return nodetypesub;
    }

    public void setNodetypesub(String nodetypesub) {
        this.nodetypesub = nodetypesub;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public int getSeqno() {
        return seqno;
    }

    public void setSeqno(int seqno) {
        this.seqno = seqno;
    }

    public int getChildnumlimit() {
        return childnumlimit;
    }

    public void setChildnumlimit(int childnumlimit) {
        this.childnumlimit = childnumlimit;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getDowntime() {
        return downtime;
    }

    public void setDowntime(String downtime) {
        this.downtime = downtime;
    }

    public String getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(String publishdate) {
        this.publishdate = publishdate;
    }

    public String getDowndate() {
        return downdate;
    }

    public void setDowndate(String downdate) {
        this.downdate = downdate;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public int getChildnumber() {
        return childnumber;
    }

    public void setChildnumber(int childnumber) {
        this.childnumber = childnumber;
    }

    @Override
    public String toString() {
        // subtreeSize counts direct children only and is 0 when trees is null; deeper levels are
        // not counted.
        int subTreeNum = 0;
        if (trees != null)
            subTreeNum = trees.size();

        String rev = String.format(
                "id=%d,resourceid=%d,name=%s,desc=%s,nodetype=%s,nodetypesub=%s,iconurl=%s,seqno=%d,\n "
                        + "childnumlimit=%d,publishtime=%s,downtime=%s,publishdate=%s,downdate=%s,parentid=%d,childnumber=%d,subtreeSize=%d",
                id, resourceid, name, desc, nodetype, nodetypesub, iconurl, seqno, childnumlimit, publishtime, downtime,
                publishdate, downdate, parentid, childnumber, subTreeNum);
        return rev;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, resourceid, five strings,
     * seqno, childnumlimit, four strings, parentid. A new field must go at the same position in
     * both methods, or every later field is read from the wrong slot.
     */
    private MTree(Parcel in) {
        id = in.readInt();
        resourceid = in.readInt();
        name = in.readString();
        desc = in.readString();
        nodetype = in.readString();
        nodetypesub = in.readString();
        iconurl = in.readString();
        seqno = in.readInt();
        childnumlimit = in.readInt();
        publishtime = in.readString();
        downtime = in.readString();
        publishdate = in.readString();
        downdate = in.readString();
        parentid = in.readInt();
    }

    /**
     * The write order here is the contract with the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(resourceid);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(nodetype);
        dest.writeString(nodetypesub);
        dest.writeString(iconurl);
        dest.writeInt(seqno);
        dest.writeInt(childnumlimit);
        dest.writeString(publishtime);
        dest.writeString(downtime);
        dest.writeString(publishdate);
        dest.writeString(downdate);
        dest.writeInt(parentid);
    }

    /**
     * Android finds this static field by name to rebuild MTree objects from a parcel;
     * createFromParcel hands off to the private Parcel constructor.
     */
    public static final Parcelable.Creator<MTree> CREATOR = new Creator<MTree>() {
        @Override
        public MTree[] newArray(int size) {
            return new MTree[size];
        }

        @Override
        public MTree createFromParcel(Parcel source) {
            return new MTree(source);
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Equal when id, resourceid and childnumber match and the eight string fields other than
     * iconurl match ignoring case; iconurl, seqno, childnumlimit and trees are not compared. For
     * example, names "Rock" and "ROCK" are equal, a parentid of 0 against 7 passes, and 5 against
     * 7 fails.
     */
    @Override
    public boolean equals(Object o) {
        // ret stays true unless the id, resourceid or childnumber check clears it; string and
        // parentid mismatches return false at once.
        boolean ret = true;
        if (o == this)
            return true;
        if (o == null)
            return false;

        if (o instanceof MTree) {
            MTree tmp = (MTree) o;

            if (this.id != tmp.id)
                ret = false;
            else if (this.resourceid != tmp.resourceid)
                ret = false;
            else {
                // A null field matches only a null field, and equalsIgnoreCase returns false for a
                // null argument, so a null on just one side is a mismatch.
                if (this.name == null) {
                    if (tmp.name != null)
                        return false;
                } else if (!this.name.equalsIgnoreCase(tmp.name))
                    return false;
                if (this.desc == null) {
                    if (tmp.desc != null)
                        return false;
                } else if (!this.desc.equalsIgnoreCase(tmp.desc))
                    return false;
                if (this.nodetype == null) {
                    if (tmp.nodetype != null)
                        return false;
                } else if (!this.nodetype.equalsIgnoreCase(tmp.nodetype))
                    return false;
                if (this.nodetypesub == null) {
                    if (tmp.nodetypesub != null)
                        return false;
                } else if (!this.nodetypesub.equalsIgnoreCase(tmp.nodetypesub))
                    return false;
                if (this.publishtime == null) {
                    if (tmp.publishtime != null)
                        return false;
                } else if (!this.publishtime.equalsIgnoreCase(tmp.publishtime))
                    return false;
                if (this.downtime == null) {
                    if (tmp.downtime != null)
                        return false;
                } else if (!this.downtime.equalsIgnoreCase(tmp.downtime))
                    return false;
                if (this.publishdate == null) {
                    if (tmp.publishdate != null)
                        return false;
                } else if (!this.publishdate.equalsIgnoreCase(tmp.publishdate))
                    return false;
                if (this.downdate == null) {
                    if (tmp.downdate != null)
                        return false;
                } else if (!this.downdate.equalsIgnoreCase(tmp.downdate))
                    return false;
                // a parent id of 0 counts as unknown and matches any parent
                if ((this.parentid != 0 && tmp.parentid != 0) && this.parentid != tmp.parentid)
                    return false;
                else if (this.childnumber != tmp.childnumber)
                    ret = false;
            }
        } else
            ret = false;

        return ret;
    }

    @Override
    public int hashCode() {
        // Every node gets the same hash, so any two nodes that equals accepts also share a hash;
        // hash-based collections then tell nodes apart by calling equals one entry at a time.
        return 124433;
    }

}
