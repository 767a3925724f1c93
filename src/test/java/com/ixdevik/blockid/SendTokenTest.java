/*
 * Starts a local Ethereum node script and reads the token contract address it prints. The test
 * then runs sendToken from freshly built classes packed into a jar and checks the recipient's
 * ether and token balances on the node. Both tests set bid.node.url themselves, so their order
 * does not matter. The process and properties are cleaned up after all tests.
 */
package com.ixdevik.blockid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.crypto.Keys;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

/** Runs sendToken against the Ethereum node stand-in of stubs/ethereum. */
class SendTokenTest {

	static Process node;
	static String contract;

	@BeforeAll
	static void startNode() throws Exception {
		node = new ProcessBuilder("node", "stubs/ethereum/start.js").redirectError(ProcessBuilder.Redirect.INHERIT)
				.start();
		// Takes the first stdout line as the contract address, so the script must print it before
		// anything else. Errors go to the test's stderr.
		contract = new BufferedReader(new InputStreamReader(node.getInputStream())).readLine();
	}

	@AfterAll
	static void stopNode() {
		// Clears the properties too, so later test classes in the same JVM do not inherit this
		// node or contract.
		node.destroy();
		System.clearProperty("bid.node.url");
		System.clearProperty("bid.contract.address");
	}

	@Test
	void sendsEtherAndBidTokens() throws Exception {
		System.setProperty("bid.node.url", "http://127.0.0.1:8545");
		System.setProperty("bid.contract.address", contract);
		// A newly generated key gives an address with no prior funds, so any balance found
		// afterwards comes from this send.
		String to = "0x" + Keys.getAddress(Keys.createEcKeyPair());

		// Waits up to two minutes for the Future and requires its result to be true.
		assertEquals(true, sendTokenFromAJar(to).get(2, TimeUnit.MINUTES));

		Web3j web3j = Web3j.build(new HttpService("http://127.0.0.1:8545"));
		BigDecimal ether = Convert.fromWei(new BigDecimal(
				web3j.ethGetBalance(to, DefaultBlockParameterName.LATEST).send().getBalance()), Convert.Unit.ETHER);
		// The ether received must fall within the same MIN_TOKEN_FOR_LOGIN..MAX_TOKEN_FOR_LOGIN
		// range passed to sendToken.
		assertTrue(ether.compareTo(Constants.MIN_TOKEN_FOR_LOGIN) >= 0
				&& ether.compareTo(Constants.MAX_TOKEN_FOR_LOGIN) <= 0, ether.toString());
		String balanceOf = FunctionEncoder.encode(
				new Function("balanceOf", Collections.singletonList(new Address(to)), Collections.emptyList()));
		// A read-only eth_call of balanceOf. Its hex result is parsed into an integer that must be
		// positive.
		BigInteger tokens = Numeric.toBigInt(web3j.ethCall(Transaction.createEthCallTransaction(to, contract,
				balanceOf), DefaultBlockParameterName.LATEST).send().getValue());
		assertTrue(tokens.signum() > 0);
	}

	/** Calls sendToken as a packaged service does: with its classes and wallet file inside a jar. */
	static Future<?> sendTokenFromAJar(String to) throws Exception {
		Path jar = Files.createTempFile("service", ".jar");
		jar.toFile().deleteOnExit();
		// Packs everything under target/classes into the temporary jar, including any resource
		// files there.
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", jar.toString(), "-C", "target/classes", ".");
		List<URL> classPath = new ArrayList<>(List.of(jar.toUri().toURL()));
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			// Skips target/classes and target/test-classes, so ServiceUtil can be found only
			// inside the jar.
			if (!entry.endsWith("classes")) {
				classPath.add(Path.of(entry).toUri().toURL());
			}
		}
		// The platform loader as parent keeps the application class loader's own copy of
		// ServiceUtil out of the lookup.
		URLClassLoader loader = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		// Invoked by reflection because the jar's ServiceUtil is a different class from the one
		// imported here. BigDecimal arguments pass across loaders since BigDecimal comes from the
		// platform.
		return (Future<?>) loader.loadClass(ServiceUtil.class.getName())
				.getMethod("sendToken", String.class, BigDecimal.class, BigDecimal.class)
				.invoke(null, to, Constants.MIN_TOKEN_FOR_LOGIN, Constants.MAX_TOKEN_FOR_LOGIN);
	}

	@Test
	void failsWhenTheNodeCannotBeReached() {
		// Nothing listens on port 1, so the failure must surface as an ExecutionException from
		// get, not as a throw from sendToken itself.
		System.setProperty("bid.node.url", "http://127.0.0.1:1");
		assertThrows(ExecutionException.class, () -> ServiceUtil
				.sendToken("0x" + Keys.getAddress(Keys.createEcKeyPair()), BigDecimal.ONE, BigDecimal.TEN).get());
	}
}
