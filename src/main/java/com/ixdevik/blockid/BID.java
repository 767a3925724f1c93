/*
 * Wraps the ERC20 BID token contract so Java code can send transfers through web3j. Callers obtain
 * an instance with load, which binds the contract address, node connection, signing credentials
 * and gas settings. Then they call transfer to build a signed transaction.
 */
package com.ixdevik.blockid;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.RemoteCall;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.tx.Contract;

/**
 * The web3j wrapper of the ERC20 BID token contract.
 */
public class BID extends Contract {

	/**
	 * Protected, so instances are normally created through load.
	 */
	protected BID(String contractAddress, Web3j web3j, Credentials credentials, BigInteger gasPrice,
			BigInteger gasLimit) {
		super("", contractAddress, web3j, credentials, gasPrice, gasLimit);
	}

	/**
	 * Builds a wrapper without sending anything to the node, so a wrong contract address shows up
	 * only when a call is executed.
	 */
	public static BID load(String contractAddress, Web3j web3j, Credentials credentials, BigInteger gasPrice,
			BigInteger gasLimit) {
		return new BID(contractAddress, web3j, credentials, gasPrice, gasLimit);
	}

	/** Sends the ERC20 transfer(address,uint256) call. */
	public RemoteCall<TransactionReceipt> transfer(String to, BigInteger value) {
		// Encodes the ABI call with the recipient address and amount and declares no decoded
		// outputs. The returned RemoteCall sends the transaction only when it is executed.
		return executeRemoteCallTransaction(new Function("transfer",
				Arrays.asList(new Address(to), new Uint256(value)), Collections.emptyList()));
	}
}
