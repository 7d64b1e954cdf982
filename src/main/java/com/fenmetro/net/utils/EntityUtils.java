package com.fenmetro.net.utils;

import com.fenmetro.net.db.DBManager;
import com.fenmetro.net.db.Entity;
import com.fenmetro.net.db.FilterOperator;
import com.fenmetro.net.db.Key;
import com.fenmetro.net.db.Query;
import com.fenmetro.net.utils.json.GsonAdapterEntity;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityUtils {
	
	public static enum ExistSafeResult { FOUND, NOTFOUND, INTERNALERROR };
	
	/**
	 * 判断一个实体是否存在（从缓存中查找）
	 * @param key
	 * @return
	 */
	public static ExistSafeResult ExistsSafe(Key key) {
		// Looks only in the cache, never the database; INTERNALERROR is never returned here.
		Entity result=DBManager.getInstance().getEntityFromCache(key);
		if(result==null)
			return ExistSafeResult.NOTFOUND;
		else
			return ExistSafeResult.FOUND;
	}
	
	/**
	 * 检查一个实体在数据库中是否存在
	 * @param kind 实体类型(表名)
	 * @param name 实体名（KEY）
	 * @return true=存在,false=不存在
	 */
	public static boolean Exists(final String kind,final String name) {
		return null != Get(kind, name);
	}
	
	/**
	 * 获取一个实体
	 * @param kind 实体类型(表名)
	 * @param name 实体名（KEY）
	 * @return null=没有找到对应的实体
	 */
	public static Entity Get(final String kind,final String name) {
		return Get(new Key(kind, name));
	}

	/**
	 * 获取一个实体
	 * @param key
	 * @return null=没有找到对应的实体
	 */
	public static Entity Get(final Key key) {
		return Get(key, false);
	}

	/**
	 * With createIfNotExists, a missing entity comes back as a new Entity for the key that has not
	 * been saved.
	 */
	public static Entity Get(final Key key,boolean createIfNotExists) {
	    Entity entity = DBManager.getInstance().getEntityFromDB(key);
        if (entity == null && true == createIfNotExists) 
        	return new Entity(key);
		return entity;
	}
	
	/**
	 * 创建一个新的实体并保存到数据库中
	 * @param kind 实体类型(表名)
	 * @param name 实体名（KEY）
	 * @return 总是返回true
	 */
	public static boolean Create(final String kind,final String name) {
		return Create(new Key(kind, name));
	}
	/**
	 * 创建一个新的实体并保存到数据库中
	 * @param key 实体的KEY
	 * @return 总是返回true
	 */
	public static boolean Create(final Key key) {
		// A new entity gets an MTime stamp before its first save; the result is always true.
		Entity entity=new Entity(key);
		MarkModified(entity);
		DBManager.getInstance().saveOrUpdate(entity);
		return true;
	}
	
	/**
	 * 保存修改后的Entity到数据库
	 * @param entity
	 * @return true=成功
	 */
	public static boolean Store(Entity entity) {
		// Unlike Create, this does not refresh MTime.
		DBManager.getInstance().saveOrUpdate(entity);
		return true;
	}
	
	/**
	 * 从数据库中删除一个Entity
	 * @param kind 实体类型(表名)
	 * @param name 实体名（KEY）
	 * @return
	 */
	public static boolean Remove(final String kind,final String name) {
		return Remove(new Key(kind, name));
	}
	/**
	 * 从数据库中删除一个Entity
	 * @param key 实体的KEY
	 * @return
	 */
	public static boolean Remove(final Key key) {
		return DBManager.getInstance().removeEntity(key);
	}
	
	/**
	 * 通过查询条件，查找Entity的索引
	 * @param kind 表名
	 * @param property 条件Key
	 * @param value 条件Value
	 * @return Entity的索引的列表
	 */
	public static List<Entity> FindEntitiesByProperty(final String kind,final String property,final String value) {
		Query query = new Query(kind);
        query.addFilter(new Query.FilterPredicate(property,
                FilterOperator.EQUAL, value));
		return DBManager.getInstance().queryEntity(query);
	}
	
	/**
	 * 从JSON中导入数据并形成实体属性
	 * @param entity 指定要设置属性的实体
	 * @param json 传递进来的JSON属性
	 * @return true=导入属性成功
	 */
    public static boolean PropertiesImport(Entity entity, final JSONObject json) {
        Map<String, Object> map = entity.getProperties();
        map.clear();
        // Keys starting with "_" are kept as strings; others are tried as long, then int, then
        // string. Numeric strings count as numbers, so {"lv":"12"} becomes 12L while {"_id":12}
        // becomes "12"; a number with a fraction, such as 1.5, is no whole number and stays "1.5".
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (key.startsWith("_")) { // 下划线开头的字段全部转为String
                entity.setProperty(key, json.optString(key));
                continue;
            }
            // 按其类型导入数据
            try {
                long val = json.getBigDecimal(key).longValueExact();
                entity.setProperty(key, val);
                continue;
            } catch (JSONException | ArithmeticException ne) {
            }

            try {
                int val = json.getBigDecimal(key).intValueExact();
                entity.setProperty(key, val);
                continue;
            } catch (JSONException | ArithmeticException ne) {
            }

            try {
                entity.setProperty(key, json.optString(key));
                continue;
            } catch (Exception ne) {
            }

            // Reached only if optString throws; the import then stops and returns false.
            Log.Error("unexpected value of key " + key);
            return false;            
        }
        return true;
    }
	
	/**
	 * 使用默认参数创建一个GsonAdapterEntity
	 * @return GsonAdapterEntity
	 */
	public static GsonAdapterEntity CreateEntityAdapter() {
		return CreateEntityAdapter(true,false);
	}
	
	
	/**
	 * 创建一个EntityAdapter,用于GSON方式的JSON导出
	 * @param jsonPropertyAsObject true= property : { JSONOBJECT }的形式；false=property使用“<type>:<value>”的字符串形式
	 * @param encodePropertyType true=在编码输出Property的时候,它的类型也要输出出来；false=只输出Property的值部分
	 * @return
	 */
	public static GsonAdapterEntity CreateEntityAdapter(boolean jsonPropertyAsObject,boolean encodePropertyType) {
		return new GsonAdapterEntity(jsonPropertyAsObject, encodePropertyType);
	}
	
	/**
	 * 查看指定属性名的值是否相同
	 * @param entity 实体
	 * @param propertyName 属性名
	 * @param value 属性值
	 * @return 如果相同返回true
	 */
	public static boolean IsPropertyTheSame(final Entity entity,final String propertyName, final Object value) {
		// A stored null never matches, not even a null value.
		if(true == entity.hasProperty(propertyName)) {
			Object property = entity.getProperty(propertyName);
			if(null != property && property.equals(value)) 
				return true;
		}
		return false;
	}
	
	/**
	 * 根据不同的类型来获取实体属性, 如果不存在该类指定的属性，返回null
	 * @param entity Entity
	 * @param name 属性名
	 * @return 属性值
	 */
	@SuppressWarnings("unchecked")
	public static<T> T Property(final Entity entity, final String name) {
		if (null == entity)
			return null;
		if (false == entity.hasProperty(name))
			return null;
		// Unchecked cast: a wrong T only fails where the caller uses the value.
		return (T) entity.getProperty(name);
	}
	
	/// 实体的修改时间(MTime)属性名
	private final static String MODIFICATION_TIME="MTime";
	private final static String BACKUP="Backup";
	
	/**
	 * 为此实体记录一个修改时间戳 (MTime属性)
	 * @param entity
	 */
	private static void MarkModified(Entity entity) {
		MarkModified(entity, new Date());
	}
	
	
	/**
	 * 为此指定的所有实体到入一个修改时间戳 (MTime属性)
	 * @param entities
	 */
	public static void MarkModified(Collection<Entity> entities) {
		// One timestamp is shared by the whole batch.
		Date mtime=new Date();
		for(Entity entity:entities)
			MarkModified(entity, mtime);
	}
	
	private static void MarkModified(Entity entity,Date mtime) {
		// MTime never moves backwards: if the clock is behind the stored MTime, the stored time
		// plus 1 ms is used, e.g. stored 1000 and now 900 give 1001. Any failure while reading it
		// falls back to the given time.
		if(true==entity.hasProperty(MODIFICATION_TIME)) {
			// 尝试取出以前的修改纪录。如果比现在的时间还晚，说明服务器或本地的时间错误了。我们追加一个毫秒，使其看起来像是晚了一点点
			try
			{
				Date prevMTime=Property(entity,MODIFICATION_TIME);
				if(true==mtime.before(prevMTime))
				{
					mtime=prevMTime;
					mtime.setTime(mtime.getTime()+1); // 追加一点以防止服务端本地时间不对,或则一些时间同步问题导致应用层保存的mtime超时了	
				}
			}
			catch(Exception ne){}
		}

		entity.setProperty(MODIFICATION_TIME,mtime);
	}
	
	/// 两个实体的属性是否相同
	public static boolean AreEntitiesEqual(final Entity entity1, Entity entity2)
	{
		Map<String,Object> e1Props=entity1.getProperties();
		Map<String,Object> e2Props=entity2.getProperties();
		// Equal only with the same property count and equal values for every name of entity1; two
		// nulls count as equal.
		if(e1Props.size()!=e2Props.size())
			return false;
		for(String propertyName : e1Props.keySet())
		{
			Object e1Prop=entity1.getProperty(propertyName);
			Object e2Prop=entity2.getProperty(propertyName);
			if(e1Prop==null && e2Prop==null)
				continue;
			if(e1Prop==null && e2Prop!=null)
				return false;
			if(e2Prop==null && e1Prop!=null)
				return false;
			if(!e1Prop.equals(e2Prop))
				return false;
		}
		return true;
	}

}
