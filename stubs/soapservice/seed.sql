-- First data of the SOAP service stand-in (soapservice.SoapService), a stand-in for the
-- company's service (IAndroidImport), which can't be had here. Loaded once, when its data file
-- is created. Every "?" is bound to today's date (yyyy-MM-dd), so the dates are relative to the
-- day of the first start.

CREATE TABLE Utilizadores (Utilizador TEXT PRIMARY KEY, Senha TEXT NOT NULL);

CREATE TABLE Tecnicos (Codigo TEXT PRIMARY KEY, Nome TEXT NOT NULL);

CREATE TABLE Intervencao (Codigo TEXT PRIMARY KEY, Descricao TEXT NOT NULL);

-- The transports each client may be charged; GetAssistencias sends them with Ficha 0
CREATE TABLE Transportes (Cliente TEXT NOT NULL, Transporte TEXT NOT NULL, Descricao TEXT NOT NULL,
	TotalKm REAL NOT NULL DEFAULT 0);

CREATE TABLE Observacoes (Codigo TEXT NOT NULL, Observa TEXT NOT NULL);

CREATE TABLE Assistencias (NumPedido TEXT PRIMARY KEY, DataIni TEXT NOT NULL, HoraIni TEXT NOT NULL DEFAULT '00:00',
	HoraFim TEXT NOT NULL DEFAULT '00:00', Cliente TEXT NOT NULL, CliDesc TEXT NOT NULL DEFAULT '',
	Contacto TEXT NOT NULL DEFAULT '', ContactoTelef TEXT NOT NULL DEFAULT '', Observacao TEXT NOT NULL DEFAULT '',
	Tecnico TEXT NOT NULL, Intervencao TEXT NOT NULL DEFAULT '', Transporte TEXT NOT NULL DEFAULT '',
	TransporteKm REAL NOT NULL DEFAULT 0, TransporteQuant REAL NOT NULL DEFAULT 0, Desconto REAL NOT NULL DEFAULT 0,
	NotaChecks TEXT NOT NULL DEFAULT '00000000', Facturar INTEGER NOT NULL DEFAULT 0,
	FacturarTempos INTEGER NOT NULL DEFAULT 0, FacturarTransp INTEGER NOT NULL DEFAULT 0,
	AplicaFactorMultiplicacao INTEGER NOT NULL DEFAULT 0, ConsiderarHoraAlmoco INTEGER NOT NULL DEFAULT 0,
	TransporteTecnico INTEGER NOT NULL DEFAULT 0, NotasTecnico TEXT NOT NULL DEFAULT '',
	NotasTecnicoObs TEXT NOT NULL DEFAULT '', AssinaCli TEXT NOT NULL DEFAULT '',
	Encerrado INTEGER NOT NULL DEFAULT 0, Facturado INTEGER NOT NULL DEFAULT 0);

INSERT INTO Utilizadores VALUES ('admin', 'segredo');

INSERT INTO Tecnicos VALUES ('T01', 'Ana Silva'), ('T02', 'Bruno Costa'), ('T03', 'Carla Matos');

INSERT INTO Intervencao VALUES ('01', 'Reparação'), ('02', 'Instalação'), ('03', 'Formação');

INSERT INTO Transportes VALUES ('C001', 'DLX', 'Deslocação Lisboa', 25), ('C001', 'DPT', 'Deslocação Porto', 310),
	('C002', 'DST', 'Deslocação Setúbal', 45);

INSERT INTO Observacoes VALUES ('Teste', 'Equipamento testado e a funcionar.'),
	('Teste', 'Medições elétricas dentro dos valores.'),
	('Aviso', 'Cliente informado do procedimento.'), ('Rede', 'Cablagem de rede verificada.'),
	('Software', 'Atualização de software instalada.');

INSERT INTO Assistencias (NumPedido, DataIni, HoraIni, Cliente, CliDesc, Contacto, ContactoTelef, Observacao, Tecnico, Intervencao)
	VALUES ('1001', date(?, '-3 day'), '09:00', 'C001', 'Padaria Central', 'Rui Lopes', '212000001', 'Forno não liga.', 'T01', '01');

INSERT INTO Assistencias (NumPedido, DataIni, HoraIni, Cliente, CliDesc, Contacto, ContactoTelef, Observacao, Tecnico, Intervencao,
	Transporte, TransporteKm, TransporteQuant, NotaChecks, Facturar, FacturarTempos)
	VALUES ('1002', date(?), '10:30', 'C002', 'Oficina Rocha', 'Marta Rocha', '265000002', 'Instalar balança.', 'T01', '02',
	'DST', 45, 1, '00010000', 1, 1);

INSERT INTO Assistencias (NumPedido, DataIni, HoraIni, Cliente, CliDesc, Contacto, ContactoTelef, Observacao, Tecnico, Intervencao)
	VALUES ('1003', date(?, '-1 day'), '14:00', 'C003', 'Clínica Sol', 'Dr. Paulo', '218000003', 'Impressora encrava.', 'T02', '01');

INSERT INTO Assistencias (NumPedido, DataIni, HoraIni, Cliente, CliDesc, Contacto, ContactoTelef, Observacao, Tecnico)
	VALUES ('1004', date(?, '+1 day'), '09:30', 'C004', 'Escola Azul', 'Sara Neves', '239000004', 'Formação no programa.', 'T02');

INSERT INTO Assistencias (NumPedido, DataIni, HoraIni, Cliente, CliDesc, Contacto, ContactoTelef, Observacao, Tecnico, Intervencao)
	VALUES ('1005', date(?, '+2 day'), '11:00', 'C001', 'Padaria Central', 'Rui Lopes', '212000001', 'Rever caixa registadora.', 'T03', '01');

INSERT INTO Assistencias (NumPedido, DataIni, HoraIni, Cliente, CliDesc, Contacto, ContactoTelef, Observacao, Tecnico, Intervencao)
	VALUES ('1006', date(?, '+3 day'), '16:00', 'C003', 'Clínica Sol', 'Dr. Paulo', '218000003', 'Trocar router.', 'T01', '02');

INSERT INTO Assistencias (NumPedido, DataIni, HoraIni, HoraFim, Cliente, CliDesc, Contacto, ContactoTelef, Observacao, Tecnico, Intervencao,
	NotaChecks, NotasTecnico, Encerrado, Facturado)
	VALUES ('1007', date(?, '-2 day'), '08:00', '09:15', 'C002', 'Oficina Rocha', 'Marta Rocha', '265000002', 'Rede lenta.', 'T02', '01',
	'00010000', 'Switch substituído.', 1, 1);
