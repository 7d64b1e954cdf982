// Stand-in for MongoDB: mongo-java-server's in-memory backend, bound to the host and port that the
// settings give MongoUtil. Data lives only while it runs. Started by start.sh:
//   java -cp "target/lib/*:target/classes" stubs/MongoStandIn.java
import com.fenmetro.net.config.ApplicationConfiguration;
import com.fenmetro.net.db.mongo.MongoUtil;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

	public static void main(String[] args) {
		new MongoServer(new MemoryBackend()).bind(
				ApplicationConfiguration.Properties().GetString(MongoUtil.class, "HOST"),
				ApplicationConfiguration.Properties().GetInt(MongoUtil.class, "PORT"));
	}
}
