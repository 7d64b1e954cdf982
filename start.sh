#!/usr/bin/env bash
# Builds, starts Redis and the stand-ins (MongoDB: stubs/MongoStandIn.java on mongo-java-server;
# the resource server: python3's http.server over stubs/resources/), then the program on this console.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
redis-cli -p 6379 ping >/dev/null 2>&1 || redis-server --bind 127.0.0.1 --port 6379 --save '' --daemonize yes
java -cp "target/lib/*:target/classes" stubs/MongoStandIn.java >target/mongo-standin.log 2>&1 & mongo=$!
python3 -m http.server 8000 --bind 127.0.0.1 --directory stubs/resources >/dev/null 2>&1 & web=$!
trap 'kill $mongo $web' EXIT
java -Djava.library.path=target/sigar/native -cp "target/lib/*:target/classes" com.fenmetro.net.main.MainApp
