// Stand-in for the Ethereum node and its BID token: compiles BID.sol, starts a local Ganache chain
// on 127.0.0.1:8545, funds the service's wallet, deploys BID with that wallet as holder of the
// whole supply and prints the contract's address. Runs until it is stopped.
const fs = require("fs");
const path = require("path");
const ganache = require("ganache");
const solc = require("solc");

const walletFile = path.join(__dirname, "../../src/main/resources",
    "UTC--2017-11-29T21-36-29.91000000Z--cf69c0d49434c091508dc81c103d90fe28d09a55.json");
const holder = JSON.parse(fs.readFileSync(walletFile, "utf8")).address;

const word = (hex) => hex.padStart(64, "0");

async function main() {
    const output = JSON.parse(solc.compile(JSON.stringify({
        language: "Solidity",
        sources: { "BID.sol": { content: fs.readFileSync(path.join(__dirname, "BID.sol"), "utf8") } },
        settings: { evmVersion: "berlin", outputSelection: { "*": { "*": ["evm.bytecode.object"] } } },
    })));
    const bytecode = output.contracts["BID.sol"].BID.evm.bytecode.object;

    const server = ganache.server({ logging: { quiet: true } });
    await server.listen(8545, "127.0.0.1");
    const request = (method, ...params) => server.provider.request({ method, params });
    const [from] = await request("eth_accounts");

    await request("eth_sendTransaction", { from, to: "0x" + holder, value: "0x56bc75e2d63100000" }); // 100 ether
    const supply = (10n ** 27n).toString(16);
    const hash = await request("eth_sendTransaction",
        { from, gas: "0x200000", data: "0x" + bytecode + word(holder) + word(supply) });
    const receipt = await request("eth_getTransactionReceipt", hash);
    console.log(receipt.contractAddress);
}

main().catch((e) => { console.error(e); process.exit(1); });
