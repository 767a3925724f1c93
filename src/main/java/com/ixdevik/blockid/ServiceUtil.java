/*
 * Helpers for the identity service. They Base64-wrap JSON, pull fields from form-encoded text,
 * copy JSON into MongoDB objects, and build a new key pair and wallet address as a Base64 JSON
 * payload. They also flatten stored passport and licence data into a response map, and send ether
 * plus BID tokens to an address. Token sends run on one shared fixed pool and draw the ether
 * amount from generateRandomBigDecimalFromRange.
 */
package com.ixdevik.blockid;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.ObjectMapperFactory;
import org.web3j.protocol.core.RemoteCall;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.protocol.core.methods.response.Web3ClientVersion;
import org.web3j.protocol.http.HttpService;
import org.web3j.tx.Transfer;
import org.web3j.utils.Convert;

public class ServiceUtil {


    /**
     * Shared by every sendToken call: at most ten transfers run at once, and further submissions
     * wait in the pool's queue.
     */
    private static final ExecutorService service = Executors.newFixedThreadPool(10);

    /**
     * Manual timing run: prints how long generateQrCode took, then passes its string to
     * QrCodeUtility.contentToPngBytes with 256 and discards the result.
     */
    public static void main(String[] args) {

        long t0 = System.nanoTime();


        System.out.println("The start time is : " + new Date(System.currentTimeMillis()));
        String encodedInput = generateQrCode();
        System.out.println("The End time is : " + new Date(System.currentTimeMillis()));

        long t1 = System.nanoTime();

        System.out.println("Elapsed time =" + (t1 - t0) + " nanoseconds");

        System.out.println("The start time for qrcode is : " + new Date(System.currentTimeMillis()));

        QrCodeUtility.contentToPngBytes(encodedInput, 256);
        System.out.println("The End time for the qrcode is : " + new Date(System.currentTimeMillis()));

    }

    /**
     * Base64-encodes the input's default-charset bytes; decryptJson reverses it, so
     * decryptJson(encryptJson(s)) returns s.
     */
    public static String encryptJson(String jsonInput) {

        return Base64.getEncoder().encodeToString(jsonInput.getBytes());
    }

    public static String decryptJson(String jsonInput) {
        return new String(Base64.getDecoder().decode(jsonInput.getBytes()));
    }

    /**
     * Splits form-encoded text on '&' and keeps only From and Body, URL-decoded, as phoneNumber
     * and bid. For example, "From=%2B100&Body=abc&X=1" gives phoneNumber "+100" and bid "abc". A
     * repeated field overwrites the earlier value, and a missing field stays absent.
     */
    public static JSONObject parseForPhoneNumber(String line) throws UnsupportedEncodingException {
        String[] pairs = line.split("\\&");
        JSONObject bidPhoneNumber = new JSONObject();
        String value = null;
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            // The -1 limit keeps an empty value, so "Body=" yields ["Body", ""] and bid is stored
            // as an empty string.
            String[] fields = pair.split("=", -1);

            // The name is compared before decoding and without regard to case, so "from" also
            // matches.
            if (fields[0].equalsIgnoreCase("From")) {
                String name = URLDecoder.decode(fields[0], "UTF-8");
                System.out.println("The field name is : " + name);
                value = URLDecoder.decode(fields[1], "UTF-8");
                System.out.println("The value is : " + value);
                bidPhoneNumber.put("phoneNumber", value);
            }

            if (fields[0].equalsIgnoreCase("Body")) {
                String name = URLDecoder.decode(fields[0], "UTF-8");
                System.out.println("The field name is : " + name);
                value = URLDecoder.decode(fields[1], "UTF-8");
                System.out.println("The value is : " + value);
                bidPhoneNumber.put("bid", value);
            }
        }
        return bidPhoneNumber;
    }


    /**
     * The method takes JSON string and creates mongodb object
     */
    public static BasicDBObject mapJSONTODBObject(String jsonString) {

        BasicDBObject newObject = new BasicDBObject();
        JSONObject jsonObject = new JSONObject(jsonString);
        Set<String> keySet = jsonObject.keySet();
        // Every top-level value is stored as its string form, so the number 5 becomes "5" and a
        // nested object becomes its JSON text.
        for (String key : keySet) {
            newObject.put(key, jsonObject.get(key).toString());
        }
        return newObject;

    }


    public static String generateQrCode() {

        // Stays null, and null is returned, if any step below throws, because the catch only
        // prints the trace.
        String encodedInput = null;

        System.out.println("Generating new Private key" + new Date(System.currentTimeMillis()));
        System.out.println("The start time is : " + new Date(System.currentTimeMillis()));
        try {
            // Each call creates a fresh random secp256k1 key pair.
            ECKeyPair keyPair = Keys.createEcKeyPair();
            System.out.println("The key pair is generated. The time is " + new Date(System.currentTimeMillis()));

            String password = "test";

            System.out.println("The Wallet create start time is : " + new Date(System.currentTimeMillis()));
            // createLight encrypts with web3j's lighter scrypt settings; only the wallet's address
            // and version are used in the payload.
            WalletFile walletFile = Wallet.createLight(password, keyPair);
            System.out.println("The Wallet end time is : " +  new Date(System.currentTimeMillis()));

            // Both keys go into the payload as decimal BigInteger strings next to the wallet
            // address; the JSON text is then Base64-encoded.
            JSONObject inputKey = new JSONObject();
            inputKey.put("description", "BlockChain Identity");
            inputKey.put("bid", walletFile.getAddress());
            inputKey.put("version", walletFile.getVersion());
            inputKey.put("encrypted", "true");
            inputKey.put("encryptVersion", walletFile.getVersion());
            inputKey.put("bidproviderurl", "http://demo.provider.example/");
            inputKey.put("privateKey",  keyPair.getPrivateKey().toString());
            inputKey.put("publicKey", keyPair.getPublicKey().toString());
            System.out.println("The json string is created for bid " + walletFile.getAddress());
            // Encode the json String
            encodedInput = Base64.getEncoder().encodeToString(inputKey.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedInput;
    }

    /**
     * Always returns "loa1"; the argument is never read.
     */
    public static String getLOA(String s) {
        return "loa1";
    }

    public static Map<String, String> populateResponse(DBObject bidRec) {

        // Passport fields take precedence for name, gender and nationality, and licence data fills
        // them only when no passport is stored. Each getString throws JSONException on a missing
        // key, so one absent field aborts the whole call.
        Map<String, String> finalValue = new HashMap<String, String>();
        if (bidRec.containsField("passportData")) {
            String passport = bidRec.get("passportData").toString();
            System.out.println("Inside IsLoggedIn passport data is " + passport);
            JSONObject passportData = new JSONObject(
                    passport);
            finalValue.put("firstname", passportData.getString("SecondaryId"));
            finalValue.put("lastname",passportData.getString("PrimaryId"));
            finalValue.put("gender", passportData.getString("Sex"));
            finalValue.put("nationality", passportData.getString("Nationality"));

            finalValue.put("DocumentNumber", passportData.getString("DocumentNumber"));
            finalValue.put("MrtdDocumentType", passportData.getString("MrtdDocumentType"));

        }

        if (bidRec.containsField("DriverLicenseData")) {
            String licenseInfo = bidRec.get("DriverLicenseData").toString();
            System.out.println("Inside IsLoggedIn License data is " + licenseInfo);


            JSONObject licenseData = new JSONObject(
                    licenseInfo);

            if (!bidRec.containsField("passportData")) {

                finalValue.put("firstname", licenseData.getString("Customer First Name"));
                finalValue.put("lastname",licenseData.getString("Customer Family Name"));
                // A licence Sex of "1" maps to M; any other value, such as "2", maps to F.
                finalValue.put("gender", "1".equals(licenseData.getString("Sex")) ? "M" : "F");

                finalValue.put("nationality", licenseData.getString("Country Identification"));
            }

            // Items from license data
            finalValue.put("address", licenseData.getString("Full Address") + ", "
                    + licenseData.getString("Country Identification"));
            // The licence details below are added whether or not passport data exists.
            finalValue.put("licenseNumber", licenseData.getString("Customer ID Number"));
            finalValue.put("documentType", licenseData.getString("Document Type"));
            finalValue.put("eyeColor", licenseData.getString("Eye Color"));
            finalValue.put("issuingJurisdiction", licenseData.getString("Issuing jurisdiction name"));
            finalValue.put("vehicleClass", licenseData.getString("Jurisdiction-specific vehicle class"));
            finalValue.put("heightCM", licenseData.getString("Height cm"));
            finalValue.put("expirationDate", licenseData.getString("Document Expiration Date"));
            finalValue.put("issueDate", licenseData.getString("Document Issue Date"));
            finalValue.put("issuerIdentificationNumber", licenseData.getString("Issuer Identification Number"));
            finalValue.put("documentDisc",licenseData.getString("Document Discriminator"));

        }

        // The phone comes from the record itself, independent of either document.
        if(bidRec.containsField("phoneNumber")){
            finalValue.put("phone", bidRec.get("phoneNumber").toString());
        }

        return finalValue;
    }

    /**
     * Sends a random amount of ether and ERC20 BID tokens to the given address
     * on a background thread.
     */
    public static Future<Boolean>  sendToken(String toAddress, BigDecimal min, BigDecimal max){
    	
        // Returns true only after both transfers finish. Any failure surfaces as an
        // ExecutionException from Future.get, never as a false result.
        return service.submit(new Callable<Boolean>() {
        	@Override
        	public Boolean call() throws Exception{
        		
        	 // Each call builds its own client; the node URL comes from the bid.node.url system
        	 // property, or else the default.
        	 Web3j web3j = Web3j.build(new HttpService(System.getProperty("bid.node.url", "http://node.provider.example")));
             Web3ClientVersion web3ClientVersion = web3j.web3ClientVersion().send();
             String clientVersion = web3ClientVersion.getWeb3ClientVersion();
             System.out.println("Connected to Ethereum client version: "
                     + clientVersion);
             ClassLoader classLoader = getClass().getClassLoader();
             // The sending wallet is a JSON keystore read from the classpath and decrypted into
             // credentials; if the resource is missing, walletUrl is null and the read fails.
             URL walletUrl = classLoader.getResource("UTC--2017-11-29T21-36-29.91000000Z--cf69c0d49434c091508dc81c103d90fe28d09a55.json");
             Credentials credentials = Credentials.create(Wallet.decrypt("<WALLET_PASSWORD>", ObjectMapperFactory.getObjectMapper().readValue(walletUrl, WalletFile.class)));
             System.out.println("Credentials loaded");
         
             BigDecimal randomTokens = generateRandomBigDecimalFromRange(min, max);
             System.out.println("Sending " + randomTokens + " Ether " );
             // send() blocks until the receipt arrives, so the token transfer starts only after
             // the ether transfer completes.
             TransactionReceipt transferReceipt = Transfer.sendFunds(
                     web3j, credentials, toAddress,
                     randomTokens, Convert.Unit.ETHER)
                     .send();
             System.out.println("Transaction complete, view it at https://ropsten.etherscan.io/tx/"
                     + transferReceipt.getTransactionHash());
             // The token transfer uses the node's current gas price and a fixed limit of 150000
             // gas.
             BigInteger gasprice = web3j.ethGasPrice().send().getGasPrice();
             BigInteger gaslimit = BigInteger.valueOf(150000);
             int bitLength = 58;
             Random rnd = new Random();
             BID mycontract = BID.load(System.getProperty("bid.contract.address", "0x96972vW083h304Jz4MF73392IWq08Njz9467G2r1"), web3j, credentials,  gasprice,  gaslimit);
             // The token count is a random probable prime of exactly 58 bits, so it lies between
             // 2^57 and 2^58 − 1.
             BigInteger tokens = BigInteger.probablePrime(bitLength,rnd);
             System.out.println("Sending " + tokens + " ERC20 BID Tokens " );
             RemoteCall<TransactionReceipt> mytransactionReceipt = mycontract.transfer(toAddress,tokens);
             System.out.println("transaction receipt https://ropsten.etherscan.io/tx/"
                     + mytransactionReceipt.send().getTransactionHash());
               System.out.println("The Contract is successful");
             return true;
        	}
        }); 	
        
    }
    
    /**
     * Returns a pseudo-random value between min and max, rounded half up
     * to 8 decimal places.
     *
     * @param min Minimum value
     * @param max Maximum value.
     * @return BigDecimal between min and max.
     */
    
    public static BigDecimal generateRandomBigDecimalFromRange(BigDecimal min, BigDecimal max) {
    	
    	// Math.random() is in [0, 1), so before rounding the value lies in [min, max). For
    	// example, min 0.0002, max 0.002 and random 0.5 give 0.0002 + 0.5 × 0.0018 = 0.0011.
    	BigDecimal randomBigDecimal  = min.add(new BigDecimal(Math.random()).multiply(max.subtract(min)));
    	 
         // HALF_UP rounding to 8 places turns 0.0011 into 0.00110000 and can lift a value just
         // below max up to max itself.
         return randomBigDecimal.setScale(8,BigDecimal.ROUND_HALF_UP);
     }


}
