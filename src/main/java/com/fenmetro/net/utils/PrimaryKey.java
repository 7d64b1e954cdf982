/*
 * Hands out sequential keys per game from a counter document in the MongoDB "PrimaryKey"
 * collection. Each key comes from one findOneAndUpdate that applies $inc with upsert, so the first
 * call creates the document. The public methods return that number as an int, as a base-36 string,
 * or as a base-36 string behind a prefix.
 */
package com.fenmetro.net.utils;

import com.fenmetro.net.db.DBCons;
import com.fenmetro.net.db.Key;
import com.fenmetro.net.db.mongo.MongoUtil;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.FindOneAndUpdateOptions;

import org.bson.Document;

/**
 * 主键生成
 */
public class PrimaryKey
{
    /** 主键表 */
    public static final String PrimaryTable = "PrimaryKey";

    /**
     * Uses the counter field "key"; other field names would keep separate sequences in the same
     * per-game document.
     */
    private static int getIncrementKey(final String gameName)
    {
        return getIncrementKey(gameName,"key");
    }

    /**
     * 根据游戏名获取自增长主键
     * 
     * @param gameName 游戏名
     * @param keyName 计数字段名
     * @return 自增长主键
     */
    private static int getIncrementKey(final String gameName, final String keyName)
    {
        Key key = new Key(PrimaryTable, gameName);
        MongoDatabase db=MongoUtil.getDb();
        MongoCollection<Document> dbCollection = db.getCollection(key.getKind());

        Document filter = new Document(DBCons.MONGO_ID, key.getName());
        Document cnt=new Document();
        cnt.put(keyName,1);
        Document value = new Document("$inc", cnt);

        // 返回的是自增前的文档，首次插入时为null
        Document entity = dbCollection.findOneAndUpdate(filter, value,new FindOneAndUpdateOptions().upsert(true));
        if (entity == null)
            return 1;
        // A returned old value of 41 means the stored counter is now 42, and 42 is what the caller
        // gets.
        return entity.getInteger(keyName) + 1;
    }

    /**
     * 根据游戏名获取用户主键
     * 
     * @param gamePrefix 游戏名前缀
     * @param gameName 游戏名
     * @return 自增长主键
     */
    public static String getUserPrimaryKey(final String gamePrefix, final String gameName)
    {
        int increKey = getIncrementKey(gameName);
        // Base 36 keeps keys short, e.g. counter 42 becomes "16", so prefix "g" gives "g16".
        return gamePrefix + Integer.toString(increKey, 36);
    }

    /**
     * 根据游戏名获取主键
     * 
     * @param gameName 游戏名
     * @return 主键
     */
    public static String getPrimaryKey(final String gameName)
    {
        return Integer.toString(getIncrementKey(gameName), 36);
    }

    /**
     * 根据游戏名获取Int型主键
     * 
     * @param gameName 游戏名
     * @return Int型主键
     */
    public static int getIntPrimaryKey(final String gameName)
    {
        return getIncrementKey(gameName);
    }
}
